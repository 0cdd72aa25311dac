// Small stand-in for MPAndroidChart's MPPointF (the library is not served here), written for this
// app: a plain float point, used for marker offsets.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
