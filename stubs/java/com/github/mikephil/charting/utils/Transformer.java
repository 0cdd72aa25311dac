// Small stand-in for MPAndroidChart's Transformer (the library is not served here), written for
// this app: turns pixels of the content area into values of the x axis and one y axis, at the
// stand-in's fixed scale (the whole axis ranges fill the content area).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

import com.github.mikephil.charting.components.AxisBase;

public class Transformer {

    protected ViewPortHandler mViewPortHandler;
    private final AxisBase mXAxis;
    private final AxisBase mYAxis;

    public Transformer(ViewPortHandler viewPortHandler, AxisBase xAxis, AxisBase yAxis) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mYAxis = yAxis;
    }

    /** Writes the x and y values shown at pixel (x, y) into outputPoint. */
    public void getValuesByTouchPoint(float x, float y, MPPointD outputPoint) {
        RectF c = mViewPortHandler.mContentRect;
        outputPoint.x = mXAxis.mAxisMinimum + (x - c.left) / c.width() * mXAxis.mAxisRange;
        outputPoint.y = mYAxis.mAxisMinimum + (c.bottom - y) / c.height() * mYAxis.mAxisRange;
    }
}
