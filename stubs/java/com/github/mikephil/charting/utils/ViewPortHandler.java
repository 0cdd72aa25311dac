// Small stand-in for MPAndroidChart's ViewPortHandler (the library is not served here), written for
// this app: the chart's size and content area. The stand-in has no zoom, so the scale stays 1.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    /** The area the data is drawn in. */
    public final RectF mContentRect = new RectF();

    public float mChartWidth = 0f;
    public float mChartHeight = 0f;

    public float mScaleX = 1f;
    public float mScaleY = 1f;

    /** Called when the chart gets its size. */
    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }
}
