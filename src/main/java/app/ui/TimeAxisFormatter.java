package app.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats axis values, given in minutes after the chart start time, as a
 * time of day.
 */
public final class TimeAxisFormatter extends ValueFormatter {

  /** The owning fragment */
  public final ChartFragment owner;

  /** The time format object */
  public final SimpleDateFormat timeFormat;

  /**
   * Sole constructor.
   *
   * @param aOwner The parent fragment object.
   */
  public TimeAxisFormatter(final ChartFragment aOwner) {
    owner = aOwner;
    // H gives a 24-hour hour without a leading zero, for example 9:05 or 17:30.
    timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
  }

  /**
   * Wrapper that formats the given value and returns the formatted String.
   *
   * @param value the value to be formatted as a float.
   *
   * @return The formatted string.
   */
  @Override
  public final String getFormattedValue(float value) {

    // Create custom string for display and add timestamp
    long interval = (long)value;
    // The value is truncated to whole minutes. For example, 90.7 becomes 90, so the label shows
    // startTime plus 5,400,000 ms.
    long millis = owner.startTime + (interval * 60000);
    Date time = new Date(millis);

    // Add the time stamp
    return timeFormat.format(time);
  }
}
