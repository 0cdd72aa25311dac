// Small stand-in for MPAndroidChart's DataSet (the library is not served here), written for this
// app: the entries of one series, their bounds and the style all series share.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    public List<T> mValues;
    protected float mYMax = -Float.MAX_VALUE;
    protected float mYMin = Float.MAX_VALUE;
    protected float mXMax = -Float.MAX_VALUE;
    protected float mXMin = Float.MAX_VALUE;

    private String mLabel;
    protected int mColor = Color.rgb(140, 234, 255);
    /**
     * No setter here, unlike MPAndroidChart's setAxisDependency, so only a subclass can move a set
     * off the left axis.
     */
    protected AxisDependency mAxisDependency = AxisDependency.LEFT;
    /**
     * This stub also has no setHighlightEnabled or setValueTextColor, which MPAndroidChart offers.
     */
    protected boolean mHighlightEnabled = true;
    public int mHighLightColor = Color.rgb(255, 187, 115);
    public boolean mDrawValues = true;
    public boolean mDrawIcons = true;
    protected int mValueTextColor = Color.BLACK;

    public DataSet(List<T> values, String label) {
        mLabel = label;
        mValues = values != null ? values : new ArrayList<T>();
        calcMinMax();
    }

    /** Recomputes the x and y bounds from the entries. */
    @Override
    public void calcMinMax() {
        mYMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        for (T e : mValues) {
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        calcMinMax();
    }

    /** Replaces the entries and recomputes the bounds. */
    public void setValues(List<T> values) {
        mValues = values;
        notifyDataSetChanged();
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    @Override
    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    /** Kept for the API; this stand-in draws no entry icons. */
    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }

    @Override
    public int getValueTextColor() {
        return mValueTextColor;
    }
}
