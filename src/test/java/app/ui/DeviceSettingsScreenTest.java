/*
 * Seeds the device registers in setUp, then each test opens the settings screen through
 * openSettings and drives its controls. It waits on the registers map until the written values
 * arrive. Dialogs are found through ShadowDialog or the dialog helper. Screen changes are read
 * from the fragment in R.id.container after idling the main looper. The tests cover the seeded
 * values shown, each control's write, both PIN locks, mismatched PINs, the code dialog, the
 * navigation buttons, and a write diverted when no device PIN is stored.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.media.session.Helpers;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.meltavex.au.EsptouchActivity;
import com.meltavex.au.MainActivity;
import com.meltavex.au.R;
import com.meltavex.au.WifiManagerActivity;

import app.devicecontrol.ConnectionState;
import app.modbus.ModbusRequest;
import app.ui.dialog.ImageDialogFragment;
import app.ui.dialog.PinDialogFragment;
import app.ui.dialog.TextInputDialogFragment;
import testsupport.DeviceTest;

/**
 * The device settings screen (J8), run from MainActivity against the device stand-in: the form
 * shows the device's registers, and each control writes its register on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsScreenTest extends DeviceTest {
    /**
     * Set by openSettings and used afterwards by the dialog lookups and started-activity checks.
     */
    private MainActivity activity;

    @Before
    public void setUpDevice() throws Exception {
        // device clock Thu 29 Feb 2024 14:05:30, advanced mode on, mode 2, status 3, no locks set
        put(65296, 2024, 2, 29, 14, 5);
        // 65305 holds the seconds, 30 here. 65306 holds the weekday counted from Sunday as 1: the
        // seeded 5 and the later 4 match the weekdays the form shows.
        put(65302, 1, 2, 0, 30, 5);
        put(41010, 3);
        put(41013, 900);
        put(65487, 65535);
        put(65289, 65535);
    }

    /**
     * Writes values to consecutive registers starting at first. For example, put(41010, 3) sets
     * one register and put(65296, 2024, 2, 29, 14, 5) sets five.
     */
    private void put(int first, int... values) {
        for (int i = 0; i < values.length; i++) registers.put(first + i, values[i]);
    }

    /** MainActivity online with the stored device, showing the settings screen filled from the device. */
    private DeviceSettingsFragment openSettings() throws Exception {
        activity = startWithDevice();
        waitForLink(activity, ConnectionState.Online);
        DeviceSettingsFragment settings = showScreen(activity, R.id.camera);
        // The date text is empty until the device's values reach the form, so waiting on it means
        // the form is filled.
        waitFor(() -> settings.binding.dateText.getText().length() > 0);
        return settings;
    }

    @Test
    public void formShowsTheDeviceAndItsControlsWriteTheRegisters() throws Exception {
        DeviceSettingsFragment settings = openSettings();
        String[] modes = activity.getResources().getStringArray(R.array.working_modes);
        String[] statuses = activity.getResources().getStringArray(R.array.device_statuses);
        assertEquals("Thu 29 Feb 2024", settings.binding.dateText.getText().toString());
        // The seeded hour 14 shows in 12-hour form.
        assertEquals("2:05 PM", settings.binding.timeText.getText().toString());
        assertEquals(modes[2], settings.binding.modeText.getText().toString());
        assertEquals(statuses[3], settings.binding.statusText.getText().toString());
        assertEquals("900", settings.binding.delayText.getText().toString());
        assertTrue(settings.binding.advancedSwitch.isChecked());
        assertEquals(View.VISIBLE, settings.binding.advancedLayout.getVisibility());
        assertEquals("Heat Pump", activity.getTitle().toString());

        // date and time pickers, then the set-time button writes the clock
        settings.binding.dateText.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, so 0 here is January and 65297 must read 1 below.
        datePicker.updateDate(2025, 0, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        settings.binding.timeText.performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 40);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Wed 15 Jan 2025", settings.binding.dateText.getText().toString());
        assertEquals("9:40 AM", settings.binding.timeText.getText().toString());
        settings.binding.setTimeButton.performClick();
        // Waits on both the year and the weekday register, which reaches 4 for Wednesday. 65305 is
        // then checked for the seconds reset to 0.
        waitFor(() -> registers.get(65296) == 2025 && registers.get(65306) == 4);
        assertEquals(List.of(2025, 1, 15, 9, 40), List.of(registers.get(65296),
                registers.get(65297), registers.get(65298), registers.get(65299), registers.get(65300)));
        assertEquals(0, (int) registers.get(65305));

        // working-mode picker writes the picked index
        settings.binding.modeText.performClick();
        // pick's argument runs one above the value written: 5 gives mode 4 here, and 8 gives
        // status 7 below.
        pick(5);
        waitFor(() -> registers.get(65303) == 4);
        waitFor(() -> modes[4].equals(settings.binding.modeText.getText().toString()));

        // status picker
        settings.binding.statusText.performClick();
        pick(8);
        // Status 7 lands in 41010, the register seeded with 3 and shown as statuses[3].
        waitFor(() -> registers.get(41010) == 7);

        // delay dialog
        settings.binding.delayText.performClick();
        TextInputDialogFragment delay = dialog(activity, TextInputDialogFragment.class);
        delay.binding.input.setText("1200");
        delay.binding.button.performClick();
        waitFor(() -> registers.get(41013) == 1200);
        waitFor(() -> "1200".equals(settings.binding.delayText.getText().toString()));

        // backflow switch
        settings.binding.backflowSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settings.binding.backflowSwitch.performClick();
        // The backflow switch, seeded 0 at 65304, writes 1 once it is turned on.
        waitFor(() -> registers.get(65304) == 1);
    }

    @Test
    public void lockTogglesSetAndClearThePinsThroughTheirDialogs() throws Exception {
        DeviceSettingsFragment settings = openSettings();
        // The status field starts enabled with no lock set and is expected to be disabled once the
        // first lock is on.
        assertTrue(settings.binding.statusText.isEnabled());

        // first lock: a new PIN typed twice is written to 65487; the form then shows the lock set
        settings.binding.primarySegments.getButtons().get(1).performClick();
        typePins(dialog(activity, PinDialogFragment.class), "1234", "1234");
        waitFor(() -> registers.get(65487) == 1234);
        // Waiting for emptyValue to become 1234 holds the toggle and status checks until the form
        // has taken up the new PIN.
        waitFor(() -> settings.emptyValue == 1234);
        assertEquals(1, settings.binding.primarySegments.getPosition());
        assertFalse(settings.binding.statusText.isEnabled());

        // clearing it asks for that PIN, then writes 65535
        settings.binding.primarySegments.getButtons().get(0).performClick();
        TextInputDialogFragment key = dialog(activity, TextInputDialogFragment.class);
        key.binding.input.setText("1234");
        key.binding.button.performClick();
        waitFor(() -> registers.get(65487) == 65535);

        // second lock: the device PIN goes to 65289 and is kept for this device
        settings.binding.secondarySegments.getButtons().get(1).performClick();
        typePins(dialog(activity, PinDialogFragment.class), "4321", "4321");
        waitFor(() -> registers.get(65289) == 4321);
        // The key is the pref_key_v2 string formatted with the fragment's deviceKey.
        assertEquals("4321", settings.preferences.getConfigValue(
                activity.getString(R.string.pref_key_v2, settings.deviceKey)));
    }

    @Test
    public void pinsThatDoNotMatchWriteNothingAndTurnTheToggleBack() throws Exception {
        DeviceSettingsFragment settings = openSettings();
        settings.binding.primarySegments.getButtons().get(1).performClick();
        typePins(dialog(activity, PinDialogFragment.class), "1234", "1243");
        // The mismatch alert is the latest dialog, opened after the PIN dialog.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(0x7f13019b),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, settings.binding.primarySegments.getPosition());
        // pendingRequests holds no write, so nothing was queued for the device.
        assertFalse(ModbusRequest.hasWriteRequest(settings.pendingRequests));
    }

    @Test
    public void keyShowsAsQrCodeAndButtonsOpenTheirScreens() throws Exception {
        DeviceSettingsFragment settings = openSettings();
        assertEquals(View.VISIBLE, settings.binding.qrButton.getVisibility());
        settings.binding.qrButton.performClick();
        ImageDialogFragment image = dialog(activity, ImageDialogFragment.class);
        View root = image.getView();
        // In the text check below, the lookahead adds two spaces after every three characters
        // except at the end. A 17-character code becomes five groups of three, each followed by
        // two spaces, then the last two characters.
        assertNotNull(((ImageView) root.findViewById(R.id.image)).getDrawable());
        // the 17-digit device code, in groups of three
        assertEquals(Helpers.deviceCode(activity, MAC).replaceAll("(...)(?!$)", "$1  "),
                ((TextView) root.findViewById(R.id.text)).getText().toString());
        image.dismiss();

        settings.binding.wifiButton.performClick();
        assertEquals(WifiManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The Wi-Fi button also marks a pending action on the activity as it leaves for the other
        // screen.
        assertTrue(activity.hasPendingAction);
        settings.binding.esptouchButton.performClick();
        assertEquals(EsptouchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        settings.binding.tableButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SystemListFragment);
        // The table button replaced the settings fragment, so the screen is shown again to reach
        // listPageButton.
        DeviceSettingsFragment again = showScreen(activity, R.id.camera);
        again.binding.listPageButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UsageFragment);
    }

    @Test
    public void aWriteWithoutTheDevicePinOpensTheInfoScreenInstead() throws Exception {
        // Replaces setUp's 65535 at 65289, since @Before runs first. With no PIN stored for this
        // device, the switch write is diverted.
        registers.put(65289, 4321);
        DeviceSettingsFragment settings = openSettings();
        settings.binding.backflowSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settings.binding.backflowSwitch.performClick();
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof SamplesFragment);
        assertEquals(activity.getString(0x7f1301f6), shown.getTag());
        // 65304 keeps its seeded 0, so the backflow write never reached the device.
        assertEquals(0, (int) registers.get(65304));
    }
}
