// Small stand-in for MPAndroidChart's LineChart (the library is not served here), written for this
// app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each data set as a line through its entries in list order, with the fill below it
 * (to the fill formatter's y, or towards zero within the axis range) and circles when enabled.
 * A highlighted value gets a vertical and a horizontal line in the set's highlight colour.
 */
public class LineChart extends Chart<LineData> implements LineDataProvider {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            AxisDependency axis = set.getAxisDependency();
            Path line = new Path();
            // Points are always joined by straight segments; the set's drawing mode (cubic,
            // horizontal bezier or stepped in the library) is ignored here.
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    line.moveTo(getPixelX(e.getX()), getPixelY(e.getY(), axis));
                } else {
                    line.lineTo(getPixelX(e.getX()), getPixelY(e.getY(), axis));
                }
            }

            if (set.isDrawFilledEnabled()) {
                float fillY;
                if (set.getFillFormatter() != null) {
                    fillY = set.getFillFormatter().getFillLinePosition(set, this);
                } else {
                    YAxis yAxis = getAxis(axis);
                    fillY = Math.max(yAxis.mAxisMinimum, Math.min(yAxis.mAxisMaximum, 0f));
                }
                float fillPx = getPixelY(fillY, axis);
                Path fill = new Path(line);
                fill.lineTo(getPixelX(set.getEntryForIndex(count - 1).getX()), fillPx);
                fill.lineTo(getPixelX(set.getEntryForIndex(0).getX()), fillPx);
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mRenderPaint);
            }

            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setColor(set.getColor());
            canvas.drawPath(line, mRenderPaint);

            if (set.isDrawCirclesEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    float x = getPixelX(e.getX());
                    float y = getPixelY(e.getY(), axis);
                    mRenderPaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(x, y, set.getCircleRadius(), mRenderPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        // The hole is always white at half the circle radius here; the library
                        // uses the set's circle hole colour and hole radius.
                        mRenderPaint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, set.getCircleRadius() / 2f, mRenderPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas canvas, Highlight[] highs) {
        mRenderPaint.setStyle(Paint.Style.STROKE);
        for (Highlight h : highs) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(h);
            if (set == null || e == null) {
                continue;
            }
            float x = getPixelX(e.getX());
            float y = getPixelY(e.getY(), set.getAxisDependency());
            mRenderPaint.setColor(set.getHighLightColor());
            mRenderPaint.setStrokeWidth(set.getHighlightLineWidth());
            // Both lines are always drawn, undashed; the library draws each only when the set
            // enables that indicator and applies the set's highlight dash effect.
            canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mRenderPaint);
            canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mRenderPaint);
        }
    }
}
