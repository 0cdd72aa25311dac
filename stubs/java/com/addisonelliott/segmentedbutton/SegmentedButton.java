// Stands in for SegmentedButton of the SegmentedButton library (com.addisonelliott.segmentedbutton),
// which no registry serves here. Written for this app: only what its code and layouts use.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One button of a {@link SegmentedButtonGroup}: a text (and optional compound drawable, from the
 * usual TextView attributes) that shows the accent colour while it is the selected one.
 */
public class SegmentedButton extends AppCompatTextView {

    private final ColorStateList normalTextColors;

    private final int selectedColor;

    public SegmentedButton(Context context) {
        this(context, null);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        normalTextColors = getTextColors();
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        selectedColor = value.data;
    }

    public void setTextTypeface(Typeface typeface) {
        setTypeface(typeface);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setBackgroundColor(selectedColor);
            setTextColor(Color.WHITE);
        } else {
            setBackground(null);
            setTextColor(normalTextColors);
        }
    }
}
