// Small stand-in for MPAndroidChart's YAxis (the library is not served here), written for this
// app.
package com.github.mikephil.charting.components;

/** A vertical axis, left or right; its range gets 10 % room above and below the data. */
public class YAxis extends AxisBase {

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        calculate(dataMin, dataMax, 0.1f, 0.1f);
    }
}
