package app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date listener: kind 0 updates the date of {@link DeviceSettingsFragment} and shows it formatted
 * with the pattern given as {@code extra}; any other kind sets the day in the {@link Calendar}
 * given as {@code extra} and refreshes {@link UsageFragment}.
 */
public final class DateChangeListener implements DatePickerDialog.OnDateSetListener {

    public final int kind;

    public final Fragment host;

    public final Object extra;

    public DateChangeListener(final Fragment host, final Object extra, final int kind) {
        this.kind = kind;
        this.host = host;
        this.extra = extra;
    }

    /**
     * For kind 0 the host must be a DeviceSettingsFragment and extra a String pattern. Otherwise
     * the host must be a UsageFragment and extra a Calendar, or the casts throw
     * ClassCastException.
     */
    @Override
    public final void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        final Fragment host = this.host;
        final Object extra = DateChangeListener.this.extra;
        switch (DateChangeListener.this.kind) {
            case 0:
                final DeviceSettingsFragment settings = (DeviceSettingsFragment)host;
                final String pattern = (String)extra;
                settings.calendar.set(Calendar.YEAR, year);
                // The DatePicker month is 0-based, like Calendar.MONTH, so it is passed unchanged.
                settings.calendar.set(Calendar.MONTH, month);
                settings.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Only the date fields change, so the time of day held in settings.calendar is kept.
                settings.binding.dateText.setText((new SimpleDateFormat(pattern, Locale.getDefault())).format(settings.calendar.getTime()));
                break;
            default:
                final Calendar calendar = (Calendar)extra;
                // Sets the time to 00:00:00 but leaves MILLISECOND as the Calendar held it.
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                final long time = calendar.getTimeInMillis();
                final UsageFragment usage = (UsageFragment)host;
                usage.selectedTime = time;
                usage.refreshChart();
                break;
        }
    }
}
