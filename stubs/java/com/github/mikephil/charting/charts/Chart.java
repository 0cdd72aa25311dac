// Small stand-in for MPAndroidChart's Chart (the library is not served here), written for this
// app: the view part shared by LineChart and BarChart (in the library partly BarLineChartBase).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its data with a fixed scale: the whole axis ranges fill the content area (no zoom or
 * drag). Draws the no-data text while there is no data; otherwise grid, data, the highlighted
 * values, axis labels, description, legend and the marker. A tap highlights the nearest entry
 * and tells the listener; a tap on the highlighted entry or on nothing clears the highlight.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>>
        extends ViewGroup {

    protected T mData = null;
    protected Highlight[] mIndicesToHighlight;
    private Highlight mLastHighlighted;

    protected String mNoDataText = "No chart data available.";
    protected boolean mTouchEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDrawGridBackground = false;
    protected float mExtraTopOffset = 0f;
    protected float mMaxHighlightDistance;

    protected XAxis mXAxis = new XAxis();
    public YAxis mAxisLeft = new YAxis(AxisDependency.LEFT);
    public YAxis mAxisRight = new YAxis(AxisDependency.RIGHT);
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected IMarker mMarker;
    protected OnChartValueSelectedListener mSelectionListener;

    /** The chart's size and content area. */
    public ViewPortHandler mViewPortHandler = new ViewPortHandler();
    /** The area the data is drawn in (the view port's), set on each draw. */
    protected final RectF mContentRect = mViewPortHandler.mContentRect;
    protected Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler, mXAxis, mAxisLeft);
    protected Transformer mRightAxisTransformer =
            new Transformer(mViewPortHandler, mXAxis, mAxisRight);
    /** Jobs waiting for the chart's size; they are posted once it has one. */
    public ArrayList<Runnable> mJobs = new ArrayList<Runnable>();
    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DefaultAxisValueFormatter mValueFormatter = new DefaultAxisValueFormatter(1);
    private final float mSpace = Utils.convertDpToPixel(5f);
    private float mTouchSlop;
    private float mDownX;
    private float mDownY;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mMaxHighlightDistance = Utils.convertDpToPixel(500f);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    // ---- data ----

    /** Sets the data; the axes follow it on the next draw. */
    public void setData(T data) {
        mData = data;
        if (data != null) {
            notifyDataSetChanged();
        }
    }

    public T getData() {
        return mData;
    }

    /** Removes the data and the highlight: the chart shows the no-data text. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        mLastHighlighted = null;
        invalidate();
    }

    /** Call after the data changed: recomputes the axis ranges from it. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            calcMinMax();
        }
    }

    /** Sets the axis ranges and labels from the data bounds. */
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(AxisDependency.LEFT), mData.getYMax(AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(AxisDependency.RIGHT),
                mData.getYMax(AxisDependency.RIGHT));
    }

    // ---- settings ----

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    public void setNoDataTextTypeface(Typeface tf) {
        mInfoPaint.setTypeface(tf);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(AxisDependency axis) {
        return axis == AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Kept for the API; this stand-in has no drag. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** Kept for the API; this stand-in has no zoom. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    /** Kept for the API; this stand-in has no zoom. */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** With touch off, taps highlight nothing. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Extra room in dp above the content area. */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = Utils.convertDpToPixel(offset);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    /** Turns pixels of the content area into values of the x axis and the given y axis. */
    public Transformer getTransformer(AxisDependency which) {
        return which == AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    // ---- highlight ----

    /** Highlights the given values (null or empty: none) and redraws; tells no listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        setLastHighlighted(highs);
        invalidate();
    }

    /** Highlights one value (null: none); with callListener, tells the selection listener. */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = null;
        if (high == null) {
            mIndicesToHighlight = null;
        } else {
            e = mData.getEntryForHighlight(high);
            if (e == null) {
                mIndicesToHighlight = null;
                high = null;
            } else {
                mIndicesToHighlight = new Highlight[]{high};
            }
        }
        setLastHighlighted(mIndicesToHighlight);
        if (callListener && mSelectionListener != null) {
            if (valuesToHighlight()) {
                mSelectionListener.onValueSelected(e, high);
            } else {
                mSelectionListener.onNothingSelected();
            }
        }
        invalidate();
    }

    /** The value a tap toggles against: the first of highs, or none. */
    public void setLastHighlighted(Highlight[] highs) {
        mLastHighlighted = highs == null || highs.length == 0 ? null : highs[0];
    }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0
                && mIndicesToHighlight[0] != null;
    }

    /**
     * The entry nearest in x to a point of the content area (the nearest in y among entries at
     * that x), or null when the point is outside it or the entry is over 500 dp away.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || !mContentRect.contains(x, y)) {
            return null;
        }
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            AxisDependency axis = set.getAxisDependency();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float px = getPixelX(e.getX());
                float py = getPixelY(e.getY(), axis);
                float dx = Math.abs(px - x);
                float dy = Math.abs(py - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = new Highlight(e.getX(), e.getY(), px, py, i, axis);
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best != null && Math.hypot(bestDx, bestDy) > mMaxHighlightDistance) {
            return null;
        }
        return best;
    }

    /**
     * Only a tap is handled: an up within the touch slop of its down toggles the highlight, as a
     * tap does in the library, whose gesture listener also drags, pinch-zooms, double-tap-zooms
     * and flings; any other movement here does nothing beyond consuming the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < mTouchSlop) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            highlightValue(h == null || h.equalTo(mLastHighlighted) ? null : h, true);
            performClick();
        }
        return true;
    }

    // ---- value to pixel ----

    protected float getPixelX(float x) {
        return mContentRect.left + (x - mXAxis.mAxisMinimum) / mXAxis.mAxisRange
                * mContentRect.width();
    }

    protected float getPixelY(float y, AxisDependency axis) {
        YAxis yAxis = getAxis(axis);
        return mContentRect.bottom - (y - yAxis.mAxisMinimum) / yAxis.mAxisRange
                * mContentRect.height();
    }

    // ---- layout and drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) Utils.convertDpToPixel(50f);
        setMeasuredDimension(
                Math.max(getSuggestedMinimumWidth(), resolveSize(size, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(size, heightMeasureSpec)));
    }

    /**
     * Empty here, so child views are never laid out; the library's Chart lays each child out over
     * the chart's own bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Records the size and posts the jobs that waited for it. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            mViewPortHandler.setChartDimens(w, h);
            for (Runnable job : mJobs) {
                post(job);
            }
            mJobs.clear();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /** Draws the data sets inside mContentRect (clipped to it). */
    protected abstract void drawData(Canvas canvas);

    /** Draws the marks of the highlighted values inside mContentRect (clipped to it). */
    protected abstract void drawHighlighted(Canvas canvas, Highlight[] highs);

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        calcMinMax();
        calculateOffsets();

        if (mDrawGridBackground) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContentRect, mRenderPaint);
        }
        drawGridAndAxisLines(canvas);

        int saveId = canvas.save();
        canvas.clipRect(mContentRect);
        drawData(canvas);
        if (valuesToHighlight()) {
            drawHighlighted(canvas, mIndicesToHighlight);
        }
        canvas.restoreToCount(saveId);

        drawValues(canvas);
        drawAxisLabels(canvas);
        drawDescriptionAndLegend(canvas);
        drawMarkers(canvas);
    }

    private boolean xLabelsAtBottom() {
        XAxisPosition pos = mXAxis.getPosition();
        return pos == XAxisPosition.BOTTOM || pos == XAxisPosition.BOTTOM_INSIDE
                || pos == XAxisPosition.BOTH_SIDED;
    }

    private boolean xLabelsAtTop() {
        XAxisPosition pos = mXAxis.getPosition();
        return pos == XAxisPosition.TOP || pos == XAxisPosition.TOP_INSIDE
                || pos == XAxisPosition.BOTH_SIDED;
    }

    private boolean drawsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private void applyTextStyle(ComponentBase c) {
        mTextPaint.setTypeface(c.getTypeface());
        mTextPaint.setTextSize(c.getTextSize());
        mTextPaint.setColor(c.getTextColor());
    }

    private float textHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Width of the widest label of a y axis whose labels sit outside the content area. */
    private float outsideLabelWidth(YAxis axis) {
        if (!drawsLabels(axis) || axis.getLabelPosition() != YAxisLabelPosition.OUTSIDE_CHART) {
            return 0f;
        }
        applyTextStyle(axis);
        float width = 0f;
        for (int i = 0; i < axis.mEntryCount; i++) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(i)));
        }
        return width + mSpace;
    }

    /** Leaves room around the content area for the labels and the legend. */
    protected void calculateOffsets() {
        float left = mSpace + outsideLabelWidth(mAxisLeft);
        float right = mSpace + outsideLabelWidth(mAxisRight);
        float top = mSpace + mExtraTopOffset;
        float bottom = mSpace;
        if (drawsLabels(mXAxis)) {
            applyTextStyle(mXAxis);
            float height = textHeight() + mSpace;
            if (xLabelsAtBottom()) {
                bottom += height;
            }
            if (xLabelsAtTop()) {
                top += height;
            }
        }
        if (mLegend.isEnabled()) {
            applyTextStyle(mLegend);
            bottom += textHeight() + mSpace;
        }
        mContentRect.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, mLinePaint);
    }

    private void drawGridAndAxisLines(Canvas canvas) {
        mLinePaint.setStyle(Paint.Style.STROKE);
        // Grid lines are 1 dp wide for every axis here; the library takes each axis's own grid
        // line width.
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        RectF c = mContentRect;
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mLinePaint.setColor(mXAxis.getGridColor());
            mLinePaint.setPathEffect(mXAxis.getGridDashPathEffect());
            for (int i = 0; i < mXAxis.mEntryCount; i++) {
                float x = getPixelX(mXAxis.mEntries[i]);
                drawLine(canvas, x, c.top, x, c.bottom);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                mLinePaint.setColor(axis.getGridColor());
                mLinePaint.setPathEffect(axis.getGridDashPathEffect());
                for (int i = 0; i < axis.mEntryCount; i++) {
                    float y = getPixelY(axis.mEntries[i], axis.getAxisDependency());
                    drawLine(canvas, c.left, y, c.right, y);
                }
            }
        }
        mLinePaint.setPathEffect(null);
        // Axis lines are always gray and 1 dp wide here, whereas the library uses each axis's own
        // axis-line colour (gray by default) and width.
        mLinePaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            if (xLabelsAtBottom()) {
                drawLine(canvas, c.left, c.bottom, c.right, c.bottom);
            }
            if (xLabelsAtTop()) {
                drawLine(canvas, c.left, c.top, c.right, c.top);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            drawLine(canvas, c.left, c.top, c.left, c.bottom);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            drawLine(canvas, c.right, c.top, c.right, c.bottom);
        }
    }

    /** The y values as text above their points, for the sets that draw values. */
    private void drawValues(Canvas canvas) {
        // Size, typeface and formatter are fixed here (9 dp, default typeface, the formatter built
        // with one digit), and each data set's value text size, typeface and value formatter are
        // ignored, unlike the library, which takes them from each set.
        mTextPaint.setTypeface(null);
        mTextPaint.setTextSize(Utils.convertDpToPixel(9f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mTextPaint.setColor(set.getValueTextColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = getPixelX(e.getX());
                float y = getPixelY(e.getY(), set.getAxisDependency());
                if (mContentRect.contains(x, y)) {
                    canvas.drawText(mValueFormatter.getFormattedValue(e.getY()), x, y - mSpace,
                            mTextPaint);
                }
            }
        }
    }

    private void drawAxisLabels(Canvas canvas) {
        RectF c = mContentRect;
        if (drawsLabels(mXAxis)) {
            applyTextStyle(mXAxis);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float ascent = -mTextPaint.getFontMetrics().ascent;
            for (int i = 0; i < mXAxis.mEntryCount; i++) {
                float x = getPixelX(mXAxis.mEntries[i]);
                if (x < c.left - 1f || x > c.right + 1f) {
                    continue;
                }
                String label = mXAxis.getFormattedLabel(i);
                if (mXAxis.isAvoidFirstLastClippingEnabled()
                        && (i == 0 || i == mXAxis.mEntryCount - 1)) {
                    float half = mTextPaint.measureText(label) / 2f;
                    x = Math.max(half, Math.min(getWidth() - half, x));
                }
                if (xLabelsAtBottom()) {
                    canvas.drawText(label, x, c.bottom + mSpace + ascent, mTextPaint);
                }
                if (xLabelsAtTop()) {
                    canvas.drawText(label, x, c.top - mSpace - mTextPaint.getFontMetrics().descent,
                            mTextPaint);
                }
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!drawsLabels(axis)) {
                continue;
            }
            applyTextStyle(axis);
            boolean outside = axis.getLabelPosition() == YAxisLabelPosition.OUTSIDE_CHART;
            boolean left = axis.getAxisDependency() == AxisDependency.LEFT;
            float x;
            if (left) {
                mTextPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
                x = outside ? c.left - mSpace : c.left + mSpace;
            } else {
                mTextPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
                x = outside ? c.right + mSpace : c.right - mSpace;
            }
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float centre = -(fm.ascent + fm.descent) / 2f;
            for (int i = 0; i < axis.mEntryCount; i++) {
                float y = getPixelY(axis.mEntries[i], axis.getAxisDependency());
                canvas.drawText(axis.getFormattedLabel(i), x, y + centre, mTextPaint);
            }
        }
    }

    private void drawDescriptionAndLegend(Canvas canvas) {
        if (mDescription.isEnabled() && !TextUtils.isEmpty(mDescription.getText())) {
            applyTextStyle(mDescription);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), mContentRect.right - mSpace,
                    mContentRect.bottom - mSpace, mTextPaint);
        }
        // The legend is always one unwrapped row of square boxes along the bottom, starting at the
        // content area's left edge; the library honours the legend's alignment, orientation, form
        // and wrapping settings.
        if (mLegend.isEnabled()) {
            applyTextStyle(mLegend);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = getHeight() - mSpace - fm.descent;
            float box = mTextPaint.getTextSize() * 0.8f;
            float x = mContentRect.left;
            mRenderPaint.setStyle(Paint.Style.FILL);
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                if (set.getLabel() == null) {
                    continue;
                }
                mRenderPaint.setColor(set.getColor());
                canvas.drawRect(x, baseline - box, x + box, baseline, mRenderPaint);
                x += box + mSpace;
                canvas.drawText(set.getLabel(), x, baseline, mTextPaint);
                x += mTextPaint.measureText(set.getLabel()) + 2 * mSpace;
            }
        }
    }

    /** The marker at each highlighted value, refreshed with its entry first. */
    private void drawMarkers(Canvas canvas) {
        if (mMarker == null || !valuesToHighlight()) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
            Entry e = mData.getEntryForHighlight(h);
            if (set == null || e == null) {
                continue;
            }
            float x = getPixelX(e.getX());
            if (x < mContentRect.left - 1f || x > mContentRect.right + 1f) {
                continue;
            }
            mMarker.refreshContent(e, h);
            mMarker.draw(canvas, x, getPixelY(e.getY(), set.getAxisDependency()));
        }
    }
}
