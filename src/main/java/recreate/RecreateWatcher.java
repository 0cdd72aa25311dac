package recreate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import util.LibraryAccess;

/**
 * Watches the activity that DispatchRunnable type 15 recreates before API 28: when the old
 * instance is destroyed without having started again and then pauses, its stop is queued through
 * androidx.core.app.ActivityRecreator. TaskRunnable type 16 hands it the old instance's token,
 * type 17 unregisters it.
 */
public final class RecreateWatcher implements Application.ActivityLifecycleCallbacks {
    /** Token of the activity being recreated; cleared once its stop is queued. */
    public Object currentlyRecreatingToken;
    private Activity activity;
    private final int recreatingHashCode;
    private boolean started;
    private boolean destroyed;
    private boolean stopQueued;

    public RecreateWatcher(Activity activity) {
        this.activity = activity;
        this.recreatingHashCode = activity.hashCode();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.activity == activity) {
            started = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (destroyed && !stopQueued && !started
                && (boolean) LibraryAccess.call(LibraryAccess.type("androidx.core.app.ActivityRecreator"),
                        "queueOnStopIfNecessary", currentlyRecreatingToken, recreatingHashCode, activity)) {
            stopQueued = true;
            currentlyRecreatingToken = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
            destroyed = true;
        }
    }
}
