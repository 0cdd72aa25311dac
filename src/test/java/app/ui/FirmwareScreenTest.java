package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import app.devicecontrol.ConnectionState;
import app.modbus.ModbusRequest;
import app.ui.dialog.TextInputDialogFragment;
import stubs.cloud.CloudStandIn;
import testsupport.DeviceTest;

/**
 * The firmware/info screen (J11), run from MainActivity against the device stand-in and its
 * shadow: versions and name, the offered update installed over the air, its changelog, renaming.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareScreenTest extends DeviceTest {
    /**
     * Set by openFirmware. The waitFor lambdas and the getString calls in the tests use it, so
     * every test must call openFirmware first.
     */
    private MainActivity activity;

    @Before
    public void setUpDevice() throws Exception {
        // Starts at 0 so that the 6882 asserted after a successful install can only come from the
        // app's write.
        registers.put(65280, 0);
        registers.put(65289, 65535);
        registers.put(65487, 65535);
        String name = "Heat Pump";
        for (int i = 0; i < 8; i++) {
            // Packs the name two characters per register, high byte first, over the eight
            // registers from 65488. For "Heat Pump" (9 characters), 65488 gets 'H' << 8 | 'e',
            // 65492 gets 'p' << 8 with a zero low byte, and 65493 to 65495 stay 0.
            registers.put(65488 + i, (2 * i < name.length() ? name.charAt(2 * i) << 8 : 0)
                    | (2 * i + 1 < name.length() ? name.charAt(2 * i + 1) : 0));
        }
        CloudStandIn.setShadow("2.1", "https://example.com/fw/2.1.bin", "Faster defrost");
    }

    /** MainActivity online with the stored device, showing the firmware screen once it offers the update. */
    private SamplesFragment openFirmware() throws Exception {
        activity = startWithDevice();
        waitForLink(activity, ConnectionState.Online);
        SamplesFragment samples = showScreen(activity, R.id.data);
        // The buttons row is taken as the sign that the screen has received the offer. Clicking
        // load before it shows would find no update to confirm.
        waitFor(() -> samples.binding.buttons.getVisibility() == View.VISIBLE);
        return samples;
    }

    /**
     * Reads the standard message view that AlertDialog fills from its message text.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsTheVersionsAndInstallsTheOfferedUpdate() throws Exception {
        SamplesFragment samples = openFirmware();
        assertEquals("1.20", samples.binding.version.getText().toString());
        assertEquals("Heat Pump", samples.binding.serial.getText().toString());
        assertEquals("A1:B2:C3:D4:E5:F6", samples.binding.aboutStatus.getText().toString());
        // The activity title follows the name decoded from the name registers, not a stored value.
        waitFor(() -> "Heat Pump".equals(activity.getTitle().toString()));

        // the device takes the update's URL, and the job reports it done
        assertEquals(activity.getString(0x7f1300e3, activity.getString(R.string.notice_device_ping)), installUpdate(samples));
        assertEquals(6882, (int) registers.get(65280));
    }

    @Test
    public void anUpdateStatusOutsideItsRangeIsReportedAsFailed() throws Exception {
        CloudStandIn.setFirmwareStatus(0);
        try {
            SamplesFragment samples = openFirmware();
            assertEquals(activity.getString(0x7f1300e6, activity.getString(R.string.notice_device_ping)), installUpdate(samples));
        } finally {
            CloudStandIn.setFirmwareStatus(6882);
        }
    }

    @Test
    public void anUpdateConfirmedAfterTheLinkIsDownIsReportedAsFailed() throws Exception {
        SamplesFragment samples = openFirmware();
        // The connection_state menu item takes the link down. Waiting for Disconnected makes sure
        // the confirm happens with no link, which yields the same failed message as status 0.
        shadowOf(activity).clickMenuItem(R.id.connection_state);
        waitForLink(activity, ConnectionState.Disconnected);
        assertEquals(activity.getString(0x7f1300e6, activity.getString(R.string.notice_device_ping)), installUpdate(samples));
    }

    /** Installs the offered update as the user confirms it, and returns the job's result message. */
    private String installUpdate(SamplesFragment samples) throws Exception {
        samples.binding.load.performClick();
        // The load click shows the confirm dialog synchronously, so it is already the latest
        // dialog here.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sLoadConfirm, "2.1"), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm is itself an AlertDialog and stays latest until the result arrives. Without
        // the != check, the wait would pass at once and return the confirm's own message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm);
        return message(ShadowDialog.getLatestDialog());
    }

    @Test
    public void changelogListsTheNotesAndRenameWritesTheName() throws Exception {
        SamplesFragment samples = openFirmware();
        samples.binding.info.performClick();
        AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = changelog.getListView();
        // The offer carries a single note, so the list has one row.
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("Faster defrost", row.getText().toString());
        // Index 0 of the compound drawables is the left one: each note row carries an icon before
        // its text.
        assertNotNull(row.getCompoundDrawables()[0]);
        // Dismissed so that the rename dialog found next is the only one open.
        changelog.dismiss();

        samples.binding.serial.performClick();
        TextInputDialogFragment rename = dialog(activity, TextInputDialogFragment.class);
        assertEquals("Heat Pump", rename.binding.input.getText().toString());
        rename.binding.input.setText("Loft");
        rename.binding.button.performClick();
        // "Loft" packs into two registers: 'L' << 8 | 'o' and 'f' << 8 | 't'.
        waitFor(() -> registers.get(65488) == ('L' << 8 | 'o') && registers.get(65489) == ('f' << 8 | 't'));
        // The third register held ' ' << 8 | 'P' of the old name. It must be cleared, or the
        // device would read leftovers of "Heat Pump" after "Loft".
        assertEquals(0, (int) registers.get(65490));
        waitFor(() -> "Loft".equals(samples.binding.serial.getText().toString()));
    }

    @Test
    public void theUpdateJobSendsItsRequestFromItsBackgroundThread() throws Exception {
        // PingTask sends the update command from its background thread while the progress bar is
        // hidden; the bar (a view) must not be touched from there
        SamplesFragment samples = openFirmware();
        waitFor(() -> activity.progressBar.getVisibility() != View.VISIBLE);
        // A one-element array lets the lambda hand back addSamples' result, since a captured local
        // must be effectively final.
        boolean[] sent = new boolean[1];
        Thread job = new Thread(() -> sent[0] = samples.addSamples(new ModbusRequest()));
        job.start();
        // join makes the job's write to sent[0] visible here and fails nothing by timing. An
        // exception thrown on the job thread would leave sent[0] false.
        job.join();
        assertTrue(sent[0]);
    }
}
