package app.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * Formats axis values scaled by 0.03 with one decimal place.
 */
public final class DecimalAxisFormatter extends ValueFormatter {

  /**
   * Wrapper that formats the given value and returns the formatted String.
   *
   * @param value the value to be formatted as a float.
   *
   * @return The formatted string.
   */
  @Override
  public final String getFormattedValue(float value) {
    // For example, 100 becomes 3.0. The default locale decides the decimal separator.
    return String.format(
      Locale.getDefault(), "%.1f", (value * .03f)
    );
  }
}
