/*
 * Checks that only the device's own PIN unlocks writes. The test seeds register 65289 and waits
 * for the database to mirror it. It then opens the PIN screen by way of the system list and
 * submits three entries through the submit helper: a wrong number, a non-integer and the right
 * PIN. The refusals leave the stored PIN empty. Success stores the PIN under a key built from the
 * device MAC, makes VersionInfo.isModelMatch true and returns to the system list.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import app.devicecontrol.ConnectionState;
import app.devicecontrol.ReclaimDbHelper;
import app.modbus.VersionInfo;
import testsupport.DeviceTest;

/** PIN entry (J14) from MainActivity: the device's PIN (register 65289) unlocks writes. */
@RunWith(RobolectricTestRunner.class)
public class PinEntryTest extends DeviceTest {

    /**
     * Reads the screen from the container each time, types the PIN and presses submit.
     */
    private static PinEntryFragment submit(MainActivity activity, String pin) {
        PinEntryFragment screen = (PinEntryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        screen.binding.pinInput.setText(pin);
        screen.binding.submitButton.performClick();
        // Idling the main looper runs the submit's posted work, so the error text or the
        // navigation is in place when the caller asserts.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void theDevicePinUnlocksWrites() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReclaimDbHelper db = ReclaimDbHelper.getInstance(app);
        registers.put(65289, 4321);

        MainActivity activity = startWithDevice();
        // The PIN check compares against the database copy of the register, so submitting before
        // it arrives would refuse even 4321.
        waitFor(() -> db.getRegisterValue(65289) == 4321);
        // False before unlocking: this is the state that the correct PIN must flip.
        assertFalse(VersionInfo.isModelMatch(activity, db));
        activity.selectScreen(R.id.system_list);
        // Going through system_list first puts the system list beneath the PIN screen, which is
        // where a successful entry lands.
        activity.selectScreen(R.id.sign_in);
        ShadowLooper.idleMainLooper();

        // a wrong PIN and a PIN that is no number are refused with their messages
        PinEntryFragment screen = submit(activity, "1234");
        assertEquals(View.VISIBLE, screen.binding.errorText.getVisibility());
        assertEquals(app.getString(R.string.messagePinErrorIncorrect), screen.binding.errorText.getText().toString());
        submit(activity, "12.5");
        assertEquals(app.getString(R.string.messagePinErrorInteger), screen.binding.errorText.getText().toString());
        // Neither refused entry stores anything under this device's PIN key.
        assertEquals("", db.getConfigValue(app.getString(R.string.prefsKeyDevicePin, MAC)));

        // the device's PIN is stored for this device, writes are accepted and the screen closes
        submit(activity, "4321");
        assertEquals("4321", db.getConfigValue(app.getString(R.string.prefsKeyDevicePin, MAC)));
        assertTrue(VersionInfo.isModelMatch(activity, db));
        // After success the PIN screen closes and the system list is shown again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SystemListFragment);
    }
}
