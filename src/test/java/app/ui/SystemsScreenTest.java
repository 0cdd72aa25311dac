/*
 * Drives the systems screen, where stored systems show as cards in a ViewPager2. The card helper
 * scrolls the pager to a position and waits for that holder to be bound. The answer helper fills
 * the shared text-input dialog. The column helper reads the systems table directly, so the tests
 * can check stored rows without going through the screen. The first test selects, renames,
 * annotates and removes systems with the device online. The other two start without a device and
 * check the add flow and the limit of five stored systems.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;
import com.meltavex.au.ScanQRCodeActivity;

import app.devicecontrol.ConnectionState;
import app.devicecontrol.ReclaimDbHelper;
import app.ui.dialog.TextInputDialogFragment;
import testsupport.DeviceTest;

/** The systems screen (J6) from MainActivity, against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class SystemsScreenTest extends DeviceTest {
    /**
     * The MAC that DeviceTest's startWithDevice connects to, so FIRST is the system selected at
     * start.
     */
    private static final String FIRST = MAC;
    /**
     * A second twelve-digit hex MAC, stored only in the database.
     */
    private static final String SECOND = "0a0b0c0d0e0f";

    /**
     * Returns the column from the first row matching the MAC, or null when there is no such row.
     * The removal check relies on that null. try-with-resources closes the cursor on both paths.
     */
    private static String column(ReclaimDbHelper db, String column, String mac) {
        try (Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM systems WHERE sysmac = ?", new String[]{mac})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** A view of the card at that position, shown and laid out. */
    private static View card(SystemListFragment screen, int position, int id) throws InterruptedException {
        // Without smooth scrolling the page becomes current at once. Its holder can still be
        // unbound until a layout pass, hence the wait that follows.
        screen.binding.pager.setCurrentItem(position, false);
        // ViewPager2 keeps its pages in a RecyclerView, which is its only child.
        RecyclerView list = (RecyclerView) screen.binding.pager.getChildAt(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Types the text into the shown text-input dialog and presses its OK button. */
    private static void answer(MainActivity activity, String text) {
        // Looked up each time, because each click opens a new instance of the dialog.
        TextInputDialogFragment dialog = dialog(activity, TextInputDialogFragment.class);
        dialog.binding.input.setText(text);
        dialog.binding.button.performClick();
        // Runs the dialog's posted result, so the database row is written before the caller reads
        // it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void selectRenameNoteAndRemoveASystem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReclaimDbHelper db = ReclaimDbHelper.getInstance(app);
        db.insertSystem(FIRST, "Heat Pump");
        db.insertSystem(SECOND, "Garage");
        // Seeded to the same all-ones value as in the schedule tests before the screen reads the
        // device.
        registers.put(65289, 0xffff);

        MainActivity activity = startWithDevice();
        waitForLink(activity, ConnectionState.Online);
        activity.selectScreen(R.id.system_list);
        ShadowLooper.idleMainLooper();
        SystemListFragment screen = (SystemListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // the screen reads the device and shows the stored name of the selected system as title
        waitFor(() -> screen.pendingRequests.isEmpty() && activity.progressBar.getVisibility() != View.VISIBLE
                && "Heat Pump".contentEquals(activity.getTitle()));
        assertEquals(2, screen.pagerAdapter.getItemCount());
        // the selected system cannot be removed
        assertFalse(screen.binding.removeButton.isEnabled());
        // its card shows the name and the controller version the device reported
        assertEquals("Heat Pump", ((TextView) card(screen, 0, R.id.value_version)).getText().toString());
        assertEquals("1.20", ((TextView) card(screen, 0, R.id.value_number)).getText().toString());

        // select the second system: the status topic follows it
        card(screen, 1, R.id.button).performClick();
        // Selecting stores the chosen MAC as the current system.
        assertEquals(SECOND, db.getConfigValue(app.getString(R.string.pref_serial_mac)));
        // The status topic is rebuilt from the new MAC.
        assertEquals("meltavex" + SECOND + "/status/psw", activity.iotManager.getStatusTopic());
        waitFor(() -> screen.pagerAdapter != null && screen.pendingRequests.isEmpty());
        // The second card is now the selected system, so remove turns off for it too.
        assertFalse(screen.binding.removeButton.isEnabled());

        // rename it: the name registers and the stored row follow
        card(screen, 1, R.id.value_version).performClick();
        answer(activity, "Shed");
        // Renaming writes the name registers as well as the row: "Sh" packs into 65488 as 'S' << 8
        // | 'h'.
        waitFor(() -> registers.get(65488) == ('S' << 8 | 'h'));
        assertEquals("Shed", column(db, "sysname", SECOND));
        waitFor(() -> "Shed".contentEquals(activity.getTitle()));

        // a note on it is stored and shown
        card(screen, 1, R.id.title_version).performClick();
        answer(activity, "by the door");
        // The note goes only to the sysdesc column and the card. No register is checked for it.
        assertEquals("by the door", column(db, "sysdesc", SECOND));
        assertEquals("by the door", ((TextView) card(screen, 1, R.id.title_version)).getText().toString());

        // remove the first one after confirming
        screen.binding.pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        // FIRST is no longer selected, so its card may now be removed.
        assertTrue(screen.binding.removeButton.isEnabled());
        screen.binding.removeButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // column returns null because no row is left for that MAC.
        assertEquals(null, column(db, "sysmac", FIRST));
        assertEquals(1, screen.pagerAdapter.getItemCount());
    }

    @Test
    public void addingASystemAsksForTheCameraThenOpensTheScanner() {
        // startApp stores no device, which gives the empty-list state.
        MainActivity activity = startApp();
        activity.selectScreen(R.id.system_list);
        ShadowLooper.idleMainLooper();
        SystemListFragment screen = (SystemListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // no stored system: the empty text, nothing to remove
        assertEquals(View.VISIBLE, screen.binding.emptyText.getVisibility());
        assertFalse(screen.binding.removeButton.isEnabled());

        // the add button asks for the camera; granted, the QR scanner opens
        screen.binding.scanButton.performClick();
        // The flag is stored on click, before the permission answer arrives.
        assertEquals("true", screen.database.getConfigValue(activity.getString(R.string.pref_scan_systems)));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        // grantPermissions only changes what a permission check returns, so the test hands the
        // result to the activity itself.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // getNextStartedActivity removes the intent it returns, so the check after the menu path
        // sees only that path's launch.
        assertEquals(ScanQRCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the menu's new-system item confirms first, then opens the scanner
        shadowOf(activity).clickMenuItem(R.id.new_system);
        ShadowLooper.idleMainLooper();
        // The new-system item shows the activity's own confirm dialog first. The scanner starts
        // only on the positive button.
        activity.confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ScanQRCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fiveStoredSystemsLeaveNoRoomToAddOne() {
        ReclaimDbHelper db = ReclaimDbHelper.getInstance(RuntimeEnvironment.getApplication());
        // Five distinct twelve-character MACs, from 000000000001 to 000000000005.
        for (int i = 1; i <= 5; i++) db.insertSystem("00000000000" + i, "System " + i);
        MainActivity activity = startApp();
        activity.selectScreen(R.id.system_list);
        ShadowLooper.idleMainLooper();
        SystemListFragment screen = (SystemListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        assertEquals(5, screen.pagerAdapter.getItemCount());
        // With five systems stored the add button is disabled.
        assertFalse(screen.binding.scanButton.isEnabled());
    }
}
