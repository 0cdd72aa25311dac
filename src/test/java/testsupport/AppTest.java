package testsupport;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.meltavex.au.MainActivity;

import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.HistorySyncManager;
import app.devicecontrol.ReclaimDbHelper;
import app.ui.StoreHolder;
import util.ViewUtils;

/**
 * Base of the tests that start the app. The app keeps its stores in statics and goes on working
 * after a test (its MQTT client, AWS threads, posts on ViewUtils.mainHandler), so each test starts
 * with fresh stores, and what it started is ended after it, as the system would end it.
 */
public abstract class AppTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The app's static stores, empty as in a new process. */
    @Before
    public void resetStores() {
        ReclaimDbHelper.instance = null;
        DeviceConnectionManager.instance = null;
        HistorySyncManager.instance = null;
        StoreHolder.instance = null;
    }

    /** Starts MainActivity as the tests always did (created, started, resumed, visible). */
    protected MainActivity startApp() {
        return start(MainActivity.class, null).get();
    }

    /** Starts an activity with the intent (or none) and ends it after the test. */
    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /**
     * Ends the started activities, the last first, through pause, stop and destroy as far as each
     * still needs them (a destroyed one is left as it is); MainActivity.onDestroy disconnects the
     * app. Then, as a backstop, disconnects a remaining connection manager's MQTT client and drops
     * the app's delayed work.
     */
    @After
    public void endApp() {
        try {
            for (int i = started.size() - 1; i >= 0; i--) started.get(i).close();
        } finally {
            DeviceConnectionManager connection = DeviceConnectionManager.instance;
            if (connection != null && connection.iotManager != null) connection.iotManager.disconnect();
            ViewUtils.stopPending();
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 30 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
