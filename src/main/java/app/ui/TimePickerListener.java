/*
 * Applies a time picked in a TimePickerDialog to the host fragment's calendar and shows it in the
 * host's timeText field. Hour and minute come from the picker and seconds are reset to 0.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
    public final DeviceSettingsFragment host;

    public TimePickerListener(DeviceSettingsFragment deviceSettingsFragment) {
        this.host = deviceSettingsFragment;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        DeviceSettingsFragment deviceSettingsFragment = this.host;
        // Fields 11, 12 and 13 receive the picked hour, the minute and 0. The calendar's date part
        // is left as it was.
        deviceSettingsFragment.calendar.set(11, hourOfDay);
        deviceSettingsFragment.calendar.set(12, minute);
        deviceSettingsFragment.calendar.set(13, 0);
        // The "h:mm aa" pattern gives a 12-hour time with an am/pm marker in the default locale.
        // For example, hourOfDay 14 and minute 5 show as "2:05 PM" in an English locale.
        deviceSettingsFragment.binding.timeText.setText(new SimpleDateFormat("h:mm aa", Locale.getDefault()).format(deviceSettingsFragment.calendar.getTime()));
    }
}
