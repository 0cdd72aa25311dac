package testsupport;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.HistorySyncManager;
import app.devicecontrol.ReclaimDbHelper;
import app.ui.StoreHolder;
import app.ui.dialog.PinDialogFragment;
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

    /** Picks the bottom navigation's item and returns the screen it shows. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T showScreen(MainActivity activity, int item) {
        activity.bottomNav.setSelectedItemId(item);
        ShadowLooper.idleMainLooper();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Turns the shown number picker dialog to position (1-based) and presses OK. */
    protected static void pick(int position) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        picker.setValue(position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The shown dialog fragment of the type. */
    protected static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Types the two PINs into the PIN dialog and presses its button. */
    protected static void typePins(PinDialogFragment pin, String first, String second) {
        pin.binding.firstInput.setText(first);
        pin.binding.secondInput.setText(second);
        pin.binding.button.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
