// Small stand-in for MPAndroidChart's DefaultAxisValueFormatter (the library is not served here),
// written for this app.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Axis labels with grouping and a fixed number of decimals. */
public class DefaultAxisValueFormatter extends ValueFormatter {

    protected DecimalFormat mFormat;
    protected int digits;

    public DefaultAxisValueFormatter(int digits) {
        this.digits = digits;
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        mFormat = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }

    public int getDecimalDigits() {
        return digits;
    }
}
