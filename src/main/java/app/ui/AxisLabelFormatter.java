/*
 * Turns chart axis values into label text, chosen by mode: 0 reads the value as hours and 1 as
 * days after the fragment's baseTime, using the fragment's time or short date format, and any
 * other mode prints the number through a DecimalFormat. The format field holds either the fragment
 * or the DecimalFormat, so its type has to match mode.
 */
package app.ui;

import java.text.DecimalFormat;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class AxisLabelFormatter extends ValueFormatter {
    public final int mode;
    public Object format;

    public AxisLabelFormatter(int decimalPlaces) {
        super();
        this.mode = 2;
        this.setDecimalPlaces(decimalPlaces);
    }

    public AxisLabelFormatter(UsageFragment fragment, int mode) {
        super();
        this.mode = mode;
        this.format = fragment;
    }

    @Override
    public final String getFormattedValue(float value) {
        long time;
        switch (mode) {
            case 0:
                UsageFragment hoursFragment = (UsageFragment) this.format;
                // The value is cut to whole units first, so 2.7 in hour mode gives baseTime plus
                // 7,200,000 ms.
                time = hoursFragment.baseTime + (long) value * 3600000L;
                return hoursFragment.timeFormat.format(time);
            case 1:
                UsageFragment daysFragment = (UsageFragment) this.format;
                time = daysFragment.baseTime + (long) value * 86400000L;
                return daysFragment.shortDateFormat.format(time);
            default:
                return ((DecimalFormat) this.format).format((double) value);
        }
    }

    public void setDecimalPlaces(int places) {
        StringBuffer decimals = new StringBuffer();

        // For example, 2 places gives the pattern ###,###,###,##0.00, and 0 or fewer places gives
        // whole numbers with no decimal point.
        for (int i = 0; i < places; ++i) {
            if (i == 0) {
                decimals.append(".");
            }

            decimals.append("0");
        }

        this.format = new DecimalFormat("###,###,###,##0" + decimals.toString());
    }
}
