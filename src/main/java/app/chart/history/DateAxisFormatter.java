/*
 * Turns chart x values, counted in minutes from a fixed base time, into axis labels: hour and
 * minute when the chart adapter's selectedIndex is 0, day and month for any other index.
 */
package app.chart.history;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateAxisFormatter extends ValueFormatter {
    public final long baseTimeMillis;
    public final SimpleDateFormat clockFormat;
    public final HistoryChartAdapter chart;
    public final SimpleDateFormat timeFormat;

    public DateAxisFormatter(HistoryChartAdapter chart, long baseTimeMillis) {
        this.chart = chart;
        this.baseTimeMillis = baseTimeMillis;
        timeFormat = new SimpleDateFormat("d/M", Locale.getDefault());
        clockFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
    }

    /** The axis value is an offset in whole minutes from the base time. */
    @Override
    public final String getFormattedValue(float minuteOffset) {
        // The cast truncates the float before scaling, so 90.7 becomes 90 minutes, which is
        // 5,400,000 ms after the base time.
        long timeMillis = baseTimeMillis + (long) minuteOffset * 60000L;
        return (chart.selectedIndex == 0 ? clockFormat : timeFormat).format(Long.valueOf(timeMillis));
    }
}
