// Small stand-in for MPAndroidChart's LineDataProvider (the library is not served here), written
// for this app.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.LineData;

/** What a fill formatter may ask of the line chart. */
public interface LineDataProvider {

    LineData getLineData();

    YAxis getAxis(AxisDependency dependency);
}
