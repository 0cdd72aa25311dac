// Small stand-in for MPAndroidChart's IBarDataSet (the library is not served here), written for
// this app.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    /** Alpha (0-255) of the highlight colour drawn over a selected bar. */
    int getHighLightAlpha();
}
