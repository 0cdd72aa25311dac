// Small stand-in for MPAndroidChart's BarChart (the library is not served here), written for this
// app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws each entry as a bar from 0 to its y, centred on its x and BarData's bar width wide; the
 * x axis leaves half a bar of room at both ends. A highlighted bar is covered with the set's
 * highlight colour at its highlight alpha.
 */
public class BarChart extends Chart<BarData> {

    private final RectF mBarRect = new RectF();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        float half = mData.getBarWidth() / 2f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
    }

    /** Pixel bounds of the bar of e, as last drawn. */
    private RectF barRect(Entry e, AxisDependency axis, RectF out) {
        float half = mData.getBarWidth() / 2f;
        out.set(getPixelX(e.getX() - half), getPixelY(Math.max(e.getY(), 0f), axis),
                getPixelX(e.getX() + half), getPixelY(Math.min(e.getY(), 0f), axis));
        return out;
    }

    /** Writes the pixel bounds of the bar of e into outputRect (all Float.MIN_VALUE if unknown). */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        IBarDataSet set = mData == null ? null : mData.getDataSetForEntry(e);
        if (set == null) {
            outputRect.set(Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
            return;
        }
        barRect(e, set.getAxisDependency(), outputRect);
    }

    @Override
    protected void drawData(Canvas canvas) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            mRenderPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                canvas.drawRect(barRect(set.getEntryForIndex(i), set.getAxisDependency(), mBarRect),
                        mRenderPaint);
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas canvas, Highlight[] highs) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (Highlight h : highs) {
            IBarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(h);
            if (set == null || e == null) {
                continue;
            }
            mRenderPaint.setColor(set.getHighLightColor());
            mRenderPaint.setAlpha(set.getHighLightAlpha());
            canvas.drawRect(barRect(e, set.getAxisDependency(), mBarRect), mRenderPaint);
        }
    }
}
