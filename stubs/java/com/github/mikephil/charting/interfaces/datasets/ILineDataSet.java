// Small stand-in for MPAndroidChart's ILineDataSet (the library is not served here), written for
// this app: the line style the line chart draws with.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;

public interface ILineDataSet extends IDataSet<Entry> {

    float getLineWidth();

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    int getCircleColor(int index);

    float getCircleRadius();

    boolean isDrawFilledEnabled();

    int getFillColor();

    int getFillAlpha();

    IFillFormatter getFillFormatter();

    float getHighlightLineWidth();
}
