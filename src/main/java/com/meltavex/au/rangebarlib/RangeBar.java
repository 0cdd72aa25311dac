package com.meltavex.au.rangebarlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar over a scale of ticks, with a selected range between a left and a right thumb
 * and three coloured zones marked under the scale.
 */
public class RangeBar extends View {

    /**
     * Told about the range while a thumb is dragged (committed false) and once more when the
     * thumb is let go (committed true if the range then differs from before the drag).
     */
    public interface RangeChangeListener {
        void onRangeChanged(RangeBar rangeBar, int leftIndex, int rightIndex, boolean committed);
    }

    private static final int ZONE_LOW_COLOR = 0xFF42A5F5;

    private static final int ZONE_MIDDLE_COLOR = 0xFF66BB6A;

    private static final int ZONE_HIGH_COLOR = 0xFFEF5350;

    private static final int TRACK_COLOR = 0xFFBDBDBD;

    private static final int FIXED_THUMB_COLOR = 0xFF9E9E9E;

    /** Zone ticks: low zone from start to low, middle zone to high, high zone to end. */
    public int zoneStartTick;

    public int zoneLowTick;

    public int zoneHighTick;

    public int zoneEndTick;

    /** Whether the thumbs are shown; the left thumb can then be dragged. Applied by update(). */
    public boolean topVisible = true;

    /** Whether the right (top of range) thumb can be dragged too. Applied by update(). */
    public boolean topEnabled = true;

    private int tickCount = 11;

    private int leftIndex = 0;

    private int rightIndex = 10;

    private RangeChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int accentColor;

    private final float density;

    private final float thumbRadius;

    /** 1 while the left thumb is dragged, 2 for the right one, 0 otherwise. */
    private int dragging = 0;

    private int startLeft;

    private int startRight;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        accentColor = value.data;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Sets the number of ticks (indices 0 .. count - 1) and selects the whole scale. */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        leftIndex = 0;
        rightIndex = tickCount - 1;
        invalidate();
    }

    /** Places the thumbs; indices are limited to the scale and the right one to the left one. */
    public void setRangeIndices(int leftIndex, int rightIndex) {
        this.leftIndex = Math.max(0, Math.min(leftIndex, tickCount - 1));
        this.rightIndex = Math.max(this.leftIndex, Math.min(rightIndex, tickCount - 1));
        invalidate();
    }

    public void setOnRangeBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    /** Applies topVisible and topEnabled. */
    public void update() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(200 * density) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(2 * thumbRadius + 12 * density) + getPaddingTop()
            + getPaddingBottom();
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec)
        );
    }

    private float trackStart() {
        return getPaddingLeft() + 1.5f * thumbRadius;
    }

    private float tickSpacing() {
        float length = getWidth() - getPaddingRight() - 1.5f * thumbRadius - trackStart();
        return length / Math.max(tickCount - 1, 1);
    }

    private float xOf(int index) {
        return trackStart() + index * tickSpacing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + thumbRadius + 2 * density;
        float zoneY = y + thumbRadius + 5 * density;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(ZONE_LOW_COLOR);
        canvas.drawLine(xOf(zoneStartTick), zoneY, xOf(zoneLowTick), zoneY, paint);
        paint.setColor(ZONE_MIDDLE_COLOR);
        canvas.drawLine(xOf(zoneLowTick), zoneY, xOf(zoneHighTick), zoneY, paint);
        paint.setColor(ZONE_HIGH_COLOR);
        canvas.drawLine(xOf(zoneHighTick), zoneY, xOf(zoneEndTick), zoneY, paint);

        paint.setColor(TRACK_COLOR);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(xOf(0), y, xOf(tickCount - 1), y, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < tickCount; i++) {
            canvas.drawCircle(xOf(i), y, 1.5f * density, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(accentColor);
        paint.setStrokeWidth(4 * density);
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);

        if (topVisible) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(xOf(leftIndex), y, thumbRadius, paint);
            paint.setColor(topEnabled ? accentColor : FIXED_THUMB_COLOR);
            canvas.drawCircle(xOf(rightIndex), y, thumbRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isEnabled() || !topVisible) {
                    return false;
                }
                float x = event.getX();
                boolean left = !topEnabled
                    || Math.abs(x - xOf(leftIndex)) < Math.abs(x - xOf(rightIndex))
                    || (leftIndex == rightIndex && x < xOf(leftIndex));
                dragging = left ? 1 : 2;
                startLeft = leftIndex;
                startRight = rightIndex;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    return false;
                }
                int index = Math.round((event.getX() - trackStart()) / tickSpacing());
                index = Math.max(0, Math.min(index, tickCount - 1));
                int newLeft = dragging == 1 ? Math.min(index, rightIndex) : leftIndex;
                int newRight = dragging == 2 ? Math.max(index, leftIndex) : rightIndex;
                if (newLeft != leftIndex || newRight != rightIndex) {
                    leftIndex = newLeft;
                    rightIndex = newRight;
                    invalidate();
                    notifyListener(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging == 0) {
                    return false;
                }
                dragging = 0;
                notifyListener(leftIndex != startLeft || rightIndex != startRight);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging == 0) {
                    return false;
                }
                dragging = 0;
                leftIndex = startLeft;
                rightIndex = startRight;
                invalidate();
                notifyListener(false);
                return true;
            default:
                return dragging != 0;
        }
    }

    private void notifyListener(boolean committed) {
        if (listener != null) {
            listener.onRangeChanged(this, leftIndex, rightIndex, committed);
        }
    }
}
