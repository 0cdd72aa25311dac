/*
 * Tracks activities through lifecycle callbacks that onCreate registers on itself. Created
 * activities stay in startedActivities until they are destroyed. A count of started activities
 * sets inBackground when it drops to zero and clears it when an activity starts from zero.
 */
package com.meltavex.au;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

import app.devicecontrol.LogTags;

public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Filled by onActivityCreated and emptied by onActivityDestroyed, so it holds created
     * activities, not only started ones.
     */
    public final ArrayList startedActivities = new ArrayList();
    // Number of started activities; inBackground is set when it drops to zero.
    public int startedCount             = 0;
    public boolean inBackground         = false;

    @Override public void onActivityStopped(Activity activity) {
        activity.getComponentName().getClassName();
        int logLevel = LogTags.level;
        // For example, with one activity started the count is 1. Stopping it gives 0 and sets
        // inBackground, and the next start sees 0, clears the flag and counts 1.
        if (--startedCount == 0)
            inBackground = true;
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
        activity.getComponentName().getClassName();
        int logLevel = LogTags.level;
    }

    @Override public void onActivityDestroyed(Activity activity) {
        activity.getComponentName().getClassName();
        int logLevel = LogTags.level;
        startedActivities.remove(activity);
    }

    @Override public void onActivityPaused(Activity activity) {
        activity.getComponentName().getClassName();
        int logLevel = LogTags.level;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activity.getComponentName().getClassName();
        int logLevel = LogTags.level;
        startedActivities.add(activity);
    }

    @Override public void onActivityResumed(Activity activity) {
        activity.getComponentName().getClassName();
        int logLevel = LogTags.level;
    }

    @Override public void onActivityStarted(Activity activity) {
        activity.getComponentName().getClassName();
        int logLevel = LogTags.level;
        // The zero check must run before the increment, or leaving the background would never be
        // detected.
        if (startedCount == 0)
            inBackground = false;
        ++startedCount;
    }

    @Override public void onCreate() {
        super.onCreate();
        int logLevel = LogTags.level;
        // Registered on the application itself, so it receives the callbacks for every activity
        // created after this point.
        registerActivityLifecycleCallbacks(this);
    }

}
