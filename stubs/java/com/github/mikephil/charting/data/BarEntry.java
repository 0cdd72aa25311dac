// Small stand-in for MPAndroidChart's BarEntry (the library is not served here), written for this
// app.
package com.github.mikephil.charting.data;

/** One bar: x is the bar's centre, y its height. */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
