package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import app.devicecontrol.ConnectionState;
import app.ui.DeviceSettingsFragment;
import testsupport.DeviceTest;

/**
 * The dialogs the screens open (J17): the two-field PIN, text input and image dialogs through the
 * settings screen's lock toggle and QR button, against the device stand-in. The number picker is
 * run by ScheduleScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends DeviceTest {

    @Test
    public void lockToggleAndQrButtonOfTheSettingsScreenGoThroughThePinTextAndImageDialogs() throws Exception {
        registers.put(65289, 0xffff);
        registers.put(65487, 0xffff);
        registers.put(41013, 30);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = startWithDevice();
        waitForLink(activity, ConnectionState.Connected);
        DeviceSettingsFragment settings = showScreen(activity, R.id.camera);
        waitFor(() -> settings.binding.delayText.getText().toString().contains("30"));

        // locking: a PIN shorter than 4 digits is refused with the dialog's error text
        settings.binding.primarySegments.getButtons().get(1).performClick();
        typePins(dialog(activity, PinDialogFragment.class), "12", "12");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(0x7f13019a), message.getText().toString());
        assertEquals(0, settings.binding.primarySegments.getPosition());
        ShadowDialog.getLatestDialog().dismiss();
        // the fields take at most 4 digits; two equal PINs are written to 65487
        settings.binding.primarySegments.getButtons().get(1).performClick();
        typePins(dialog(activity, PinDialogFragment.class), "123456", "1234");
        waitFor(() -> registers.get(65487) == 1234);
        // the screen reads the lock back
        waitFor(() -> settings.emptyValue == 1234);

        // unlocking asks for the PIN in the text input dialog
        settings.binding.primarySegments.getButtons().get(0).performClick();
        TextInputDialogFragment input = dialog(activity, TextInputDialogFragment.class);
        ((AppCompatEditText) input.binding.input).setText("1234");
        ((View) input.binding.button).performClick();
        waitFor(() -> registers.get(65487) == 0xffff);

        // the QR button shows the device code as a QR image with its digits under it, no title
        settings.binding.qrButton.performClick();
        View image = dialog(activity, ImageDialogFragment.class).getView();
        assertTrue(((AppCompatImageView) image.findViewById(R.id.image)).getDrawable() != null);
        assertEquals(settings.qrText, ((TextView) image.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, image.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void textInputKeepsItsLimitsAndReportsNullWhenClosedWithoutOk() {
        AppCompatActivity activity = start(AppCompatActivity.class, null).get();
        String[] result = {"unset"};
        TextInputDialogFragment dialog = TextInputDialogFragment.newInstance("Name", 0, null, 0, null,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, 8, "Pump", true);
        dialog.listener = text -> result[0] = text;
        dialog.show(activity.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        AppCompatEditText field = (AppCompatEditText) dialog.binding.input;
        assertEquals("Pump", field.getText().toString());
        // a text field that is no password shows what is typed
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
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
