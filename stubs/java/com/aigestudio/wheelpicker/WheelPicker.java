// Stands in for WheelPicker of the WheelPicker library (com.aigestudio.wheelpicker), which no
// registry serves here. Written for this app: only what its code and layouts use.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A vertical wheel of text items with the selected one in the middle. Items come from
 * android:entries in the layout or from setData. Dragging scrolls the wheel and it settles on the
 * nearest item; a tap above or below the middle steps one item. A change made by the user is
 * reported to the OnItemSelectedListener.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEM_COUNT = 5;

    private List<?> data = new ArrayList<>();

    private int currentItemPosition = 0;

    private OnItemSelectedListener onItemSelectedListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int textColor;

    private final int selectedColor;

    private final int itemHeight;

    private final int touchSlop;

    /** Scroll offset in pixels: currentItemPosition * itemHeight while at rest. */
    private float scroll = 0;

    private float downY;

    private float lastY;

    private boolean dragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()
        ));
        textPaint.setTextAlign(Paint.Align.CENTER);
        itemHeight = Math.round(40 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray theme = context.getTheme().obtainStyledAttributes(
            new int[]{android.R.attr.textColorPrimary, android.R.attr.colorAccent}
        );
        textColor = theme.getColor(0, 0xFF000000);
        selectedColor = theme.getColor(1, textColor);
        theme.recycle();
        linePaint.setColor(selectedColor);
        linePaint.setStrokeWidth(density);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            data = new ArrayList<>(Arrays.asList(entries));
        }
    }

    public void setData(List<?> data) {
        this.data = data;
        currentItemPosition = Math.min(currentItemPosition, Math.max(data.size() - 1, 0));
        scroll = currentItemPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    /** Shows the item at position as selected, without reporting it. */
    public void setSelectedItemPosition(int position) {
        currentItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        scroll = currentItemPosition * itemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(item)));
        }
        int width = (int) widest + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(),
            centerY - half, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(),
            centerY + half, linePaint);

        float baseline = (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + i * itemHeight - scroll;
            float distance = Math.abs(y - centerY) / itemHeight;
            if (distance > VISIBLE_ITEM_COUNT / 2f) {
                continue;
            }
            textPaint.setColor(distance < 0.5f ? selectedColor : textColor);
            textPaint.setAlpha((int) (255 * (1f - distance / (VISIBLE_ITEM_COUNT / 2f + 1))));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y - baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                lastY = downY;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scroll += lastY - event.getY();
                    scroll = Math.max(0, Math.min(scroll, (data.size() - 1) * itemHeight));
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int target;
                if (dragging) {
                    // A drag ends by snapping straight to the nearest item, with no fling momentum
                    // and no settle animation. The library's WheelPicker instead tracks the
                    // release velocity and lets the wheel fling and scroll smoothly to its resting
                    // item. For example, with scroll at 130 px and itemHeight at 40 px, 130 / 40 =
                    // 3.25 rounds to 3, so select(3) moves scroll to 120 at once.
                    target = Math.round(scroll / itemHeight);
                } else {
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    float offset = event.getY() - centerY;
                    target = currentItemPosition
                        + (offset < -itemHeight / 2f ? -1 : offset > itemHeight / 2f ? 1 : 0);
                }
                select(target);
                return true;
            case MotionEvent.ACTION_CANCEL:
                select(currentItemPosition);
                return true;
            default:
                return true;
        }
    }

    private void select(int position) {
        int previous = currentItemPosition;
        setSelectedItemPosition(position);
        if (currentItemPosition != previous && onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, data.get(currentItemPosition),
                currentItemPosition);
        }
    }
}
