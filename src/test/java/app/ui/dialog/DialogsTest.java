package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import app.devicecontrol.ConnectionState;
import app.devicecontrol.ReclaimDbHelper;
import app.ui.DeviceSettingsFragment;
import stubs.cloud.CloudStandIn;
import testsupport.AppTest;

/**
 * The dialogs the screens open (J17): the two-field PIN, text input and image dialogs through the
 * settings screen's lock toggle and QR button, against the device stand-in. The number picker is
 * run by ScheduleScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends AppTest {
    private static final String MAC = "a1b2c3d4e5f6";
    private static Map<Integer, Integer> registers;

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn.start();
        registers = CloudStandIn.registers();
    }

    private final Map<Integer, Integer> saved = new java.util.HashMap<>();

    @Before
    public void saveRegisters() {
        saved.putAll(registers);
    }

    /** The device stand-in outlives the test: its registers are put back for the other tests. */
    @After
    public void restoreRegisters() {
        registers.clear();
        registers.putAll(saved);
    }

    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void typePins(PinDialogFragment pin, String first, String second) {
        ((AppCompatEditText) pin.binding.firstInput).setText(first);
        ((AppCompatEditText) pin.binding.secondInput).setText(second);
        ((View) pin.binding.button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lockToggleAndQrButtonOfTheSettingsScreenGoThroughThePinTextAndImageDialogs() throws Exception {
        registers.put(65289, 0xffff);
        registers.put(65487, 0xffff);
        registers.put(41013, 30);
        Application app = RuntimeEnvironment.getApplication();
        ReclaimDbHelper.getInstance(app).saveConfig(app.getString(0x7f130050), MAC);
        MainActivity activity = startApp();
        waitFor(() -> activity.iotManager != null && activity.iotManager.connectionState == ConnectionState.Connected);
        activity.bottomNav.setSelectedItemId(R.id.camera);
        ShadowLooper.idleMainLooper();
        FragmentManager manager = activity.getSupportFragmentManager();
        DeviceSettingsFragment settings = (DeviceSettingsFragment) manager.findFragmentById(R.id.container);
        waitFor(() -> settings.binding.delayText.getText().toString().contains("30"));

        // locking: a PIN shorter than 4 digits is refused with the dialog's error text
        settings.binding.primarySegments.getButtons().get(1).performClick();
        typePins(shown(manager, PinDialogFragment.class), "12", "12");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(0x7f13019a), message.getText().toString());
        assertEquals(0, settings.binding.primarySegments.getPosition());
        ShadowDialog.getLatestDialog().dismiss();
        // the fields take at most 4 digits; two equal PINs are written to 65487
        settings.binding.primarySegments.getButtons().get(1).performClick();
        typePins(shown(manager, PinDialogFragment.class), "123456", "1234");
        waitFor(() -> registers.get(65487) == 1234);
        // the screen reads the lock back
        waitFor(() -> settings.emptyValue == 1234);

        // unlocking asks for the PIN in the text input dialog
        settings.binding.primarySegments.getButtons().get(0).performClick();
        TextInputDialogFragment input = shown(manager, TextInputDialogFragment.class);
        ((AppCompatEditText) input.binding.input).setText("1234");
        ((View) input.binding.button).performClick();
        waitFor(() -> registers.get(65487) == 0xffff);

        // the QR button shows the device code as a QR image with its digits under it, no title
        settings.binding.qrButton.performClick();
        View image = shown(manager, ImageDialogFragment.class).getView();
        assertTrue(((AppCompatImageView) image.findViewById(R.id.image)).getDrawable() != null);
        assertEquals(settings.qrText, ((TextView) image.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, image.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void textInputKeepsItsLimitsAndReportsNullWhenClosedWithoutOk() {
        AppCompatActivity activity = start(AppCompatActivity.class, null).get();
        String[] result = {"unset"};
        TextInputDialogFragment dialog = TextInputDialogFragment.newInstance("Name", 0, null, 0, null,
                InputType.TYPE_CLASS_TEXT, 8, "Pump", true);
        dialog.listener = text -> result[0] = text;
        dialog.show(activity.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        AppCompatEditText field = (AppCompatEditText) dialog.binding.input;
        assertEquals("Pump", field.getText().toString());
        assertEquals(View.GONE, ((View) dialog.binding.message).getVisibility());
        // the length limit and the printable-ASCII filter apply to what is typed
        field.setText("Heat pump 2");
        assertEquals("Heat pum", field.getText().toString());
        field.setText("Bad\u00e9name");
        assertEquals("Bad", field.getText().toString());
        // closed without OK (back, outside tap): the listener gets null, not the typed text
        dialog.getDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertNull(result[0]);
    }
}
