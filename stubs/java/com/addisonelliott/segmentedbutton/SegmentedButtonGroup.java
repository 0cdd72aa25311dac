// Stands in for SegmentedButtonGroup of the SegmentedButton library (com.addisonelliott.segmentedbutton),
// which no registry serves here. Written for this app: only what its code and layouts use.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of {@link SegmentedButton} children of which exactly one is selected. A tap on a button
 * selects it and reports its position; setPosition selects without reporting.
 */
public class SegmentedButtonGroup extends LinearLayout {

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    private final ArrayList<SegmentedButton> buttons = new ArrayList<>();

    private int position = 0;

    private OnPositionChangedListener onPositionChangedListener;

    public SegmentedButtonGroup(Context context) {
        this(context, null);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setStroke(Math.round(density), value.data);
        border.setCornerRadius(4 * density);
        setBackground(border);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof SegmentedButton) {
            SegmentedButton button = (SegmentedButton) child;
            buttons.add(button);
            button.setSelected(buttons.size() - 1 == position);
            button.setOnClickListener(this::onButtonClick);
        }
    }

    private void onButtonClick(View view) {
        int index = buttons.indexOf(view);
        if (index == position) {
            return;
        }
        setPosition(index, true);
        if (onPositionChangedListener != null) {
            onPositionChangedListener.onPositionChanged(index);
        }
    }

    public List<SegmentedButton> getButtons() {
        return buttons;
    }

    public int getPosition() {
        return position;
    }

    /** Selects the button at position. This replacement switches at once, animated or not. */
    public void setPosition(int position, boolean animated) {
        this.position = position;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == position);
        }
    }

    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        this.onPositionChangedListener = onPositionChangedListener;
    }
}
