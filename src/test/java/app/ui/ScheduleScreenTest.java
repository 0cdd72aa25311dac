package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import app.devicecontrol.ConnectionState;
import testsupport.DeviceTest;

/**
 * The schedule screen (J12), run from MainActivity's bottom navigation against the device stand-in:
 * it shows the register block 40960..41013 and writes what the user picks, drags and confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleScreenTest extends DeviceTest {

    /** Starts the app with a stored device, waits for the link and opens the schedule screen. */
    ExifEditFragment openSchedule() throws InterruptedException {
        MainActivity activity = startWithDevice();
        waitForLink(activity, ConnectionState.Connected);
        ExifEditFragment schedule = showScreen(activity, R.id.exif);
        waitFor(() -> schedule.binding.rowHeader.getVisibility() == View.VISIBLE);
        return schedule;
    }

    /** Presses a button of the shown confirm dialog and returns the dialog's message. */
    private static String answer(int button) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        return message;
    }

    /** Taps the wheel at y: under its middle turns it one item on, above it one item back. */
    private static void tap(View wheel, float y) {
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void showsTheScheduleAndWritesPickedHoursDraggedRangesAndTheConfirmedMode() throws Exception {
        registers.put(65289, 0xffff);
        registers.put(40964, 7);
        registers.put(40976, 6 << 8);
        registers.put(40977, 3 << 8);
        registers.put(40991, 18 << 8);
        registers.put(40992, 2 << 8);
        registers.put(40978, 74);
        registers.put(40979, 100);
        ExifEditFragment schedule = openSchedule();
        assertEquals(5, schedule.binding.selector.getCurrentItemPosition());
        assertEquals("3 hours", schedule.binding.firstRowDuration.getText().toString());
        assertEquals("2 hours", schedule.binding.secondRowDuration.getText().toString());
        assertEquals(schedule.getString(R.string.fmt_range_start, 37), schedule.binding.tOffStartLabel.getText().toString());
        assertEquals(View.VISIBLE, schedule.binding.rangeBarTwo.getVisibility());

        // the first row's hour: the hour list's 9th entry (08:00) goes to the high byte of 40976
        schedule.binding.firstRowHour.performClick();
        pick(9);
        waitFor(() -> registers.get(40976) == 8 << 8);
        // the second row's duration: Off, 1 hour, 2 hours, 3 hours, 4 hours -> 40992
        schedule.binding.secondRowDuration.performClick();
        pick(5);
        waitFor(() -> registers.get(40992) == 4 << 8);
        waitFor(() -> "4 hours".equals(schedule.binding.secondRowDuration.getText().toString()));

        // dragging bar two's start thumb to the scale's start asks to set 25 °C, stored as 50
        View bar = schedule.binding.rangeBarTwo;
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, 0, y);
        touch(bar, MotionEvent.ACTION_MOVE, 0, y);
        touch(bar, MotionEvent.ACTION_UP, 0, y);
        assertEquals(schedule.getString(R.string.confirm_set_value_fmt, schedule.getString(R.string.label_range_start), 25), answer(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> registers.get(40978) == 50);

        // a tap under the wheel's middle turns it to mode 8; confirmed, 40964 is written
        tap(schedule.binding.selector, schedule.binding.selector.getHeight() - 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> registers.get(40964) == 8);
        waitFor(() -> schedule.currentMode == 8);
        assertEquals(View.GONE, schedule.binding.rowTwoExtenders.getVisibility());
    }

    @Test
    public void oneTimeModeWritesTheWeekdayAndTheStartHourAndADeclinedModeTurnsBack() throws Exception {
        registers.put(65289, 0xffff);
        registers.put(40964, 9);
        registers.put(41000, 3);
        registers.put(41001, 13 << 8);
        ExifEditFragment schedule = openSchedule();
        assertEquals(View.VISIBLE, schedule.binding.oneTime.getVisibility());
        assertEquals(View.GONE, schedule.binding.rowOne.getVisibility());
        assertEquals(View.GONE, schedule.binding.rangeBarOne.getVisibility());
        assertEquals(util.ViewUtils.formatTime(schedule.host, 13, 0), schedule.binding.selectorLabel.getText().toString());
        assertEquals(2, schedule.binding.segmentedButtonGroup.getPosition());

        // Thursday is button 4, stored as 5 in 41000
        schedule.binding.segmentedButtonGroup.getButtons().get(4).performClick();
        waitFor(() -> registers.get(41000) == 5);
        // the start hour: the hour list's 8th entry (07:00) goes to the high byte of 41001
        schedule.binding.selectorLabel.performClick();
        pick(8);
        waitFor(() -> registers.get(41001) == 7 << 8);
        waitFor(() -> util.ViewUtils.formatTime(schedule.host, 7, 0).equals(schedule.binding.selectorLabel.getText().toString()));

        // the wheel is at its last mode (9); a turn back to 8 declined reads the block and turns it back
        tap(schedule.binding.selector, 1);
        assertEquals(6, schedule.binding.selector.getCurrentItemPosition());
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> schedule.binding.selector.getCurrentItemPosition() == 7);
        assertEquals(9, (int) registers.get(40964));
    }
}
