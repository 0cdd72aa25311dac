/*
 * Holds the schedule screen's views for ExifEditFragment: the constructor stores its 23 arguments
 * in the final fields, so the same views stay bound for as long as this object lives. The
 * constructor checks none of them.
 */
package bindings;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.aigestudio.wheelpicker.WheelPicker;
import com.google.android.material.textfield.TextInputEditText;
import com.meltavex.au.rangebarlib.RangeBar;

/**
 * Views of the schedule screen (layout fragment_schedule) that ExifEditFragment uses.
 */
public final class ExifEditBinding {
    public final NestedScrollView root;
    public final TextInputEditText firstRowDuration;
    public final TextInputEditText firstRowHour;
    public final TextInputEditText secondRowDuration;
    public final TextInputEditText secondRowHour;
    public final LinearLayoutCompat oneTime;
    public final LinearLayoutCompat rowHeader;
    public final LinearLayoutCompat rowOne;
    public final LinearLayoutCompat rowRangeTemps;
    public final LinearLayoutCompat rowTwo;
    public final LinearLayoutCompat rowTwoExtenders;
    public final LinearLayoutCompat rowTwoRange;
    /**
     * A RangeBar keeps its left index at or below its right one. setTickCount resets the selection
     * to the whole scale, so any setRangeIndices call must come after it.
     */
    public final RangeBar rangeBarOne;
    /**
     * Like rangeBarOne, its thumbs are drawn and draggable only while topVisible is true; its
     * right thumb can be dragged only while topEnabled is true. Both flags take effect through
     * update().
     */
    public final RangeBar rangeBarTwo;
    public final SegmentedButtonGroup segmentedButtonGroup;
    public final AppCompatTextView selectorLabel;
    public final AppCompatTextView tOffEndLabel;
    public final AppCompatTextView tOffStartLabel;
    public final AppCompatTextView tOffValue;
    public final AppCompatTextView tOnEndLabel;
    public final AppCompatTextView tOnStartLabel;
    public final AppCompatTextView tOnValue;
    /** The mode wheel (wheel_picker_exif). */
    public final WheelPicker selector;

    /**
     * Many parameters share a type (four text inputs, seven layouts, seven text views), so a
     * swapped argument compiles and binds the wrong view. The order here must match the field
     * order the caller expects. Example: passing secondRowHour where firstRowHour belongs leaves
     * both fields pointing at the wrong inputs, with no error at any point.
     */
    public ExifEditBinding(NestedScrollView root, TextInputEditText firstRowDuration, TextInputEditText firstRowHour,
                           TextInputEditText secondRowDuration, TextInputEditText secondRowHour, LinearLayoutCompat oneTime,
                           LinearLayoutCompat rowHeader, LinearLayoutCompat rowOne, LinearLayoutCompat rowRangeTemps,
                           LinearLayoutCompat rowTwo, LinearLayoutCompat rowTwoExtenders, LinearLayoutCompat rowTwoRange,
                           RangeBar rangeBarOne, RangeBar rangeBarTwo, SegmentedButtonGroup segmentedButtonGroup,
                           AppCompatTextView selectorLabel, AppCompatTextView tOffEndLabel, AppCompatTextView tOffStartLabel,
                           AppCompatTextView tOffValue, AppCompatTextView tOnEndLabel, AppCompatTextView tOnStartLabel,
                           AppCompatTextView tOnValue, WheelPicker selector) {
        this.root = root;
        this.firstRowDuration = firstRowDuration;
        this.firstRowHour = firstRowHour;
        this.secondRowDuration = secondRowDuration;
        this.secondRowHour = secondRowHour;
        this.oneTime = oneTime;
        this.rowHeader = rowHeader;
        this.rowOne = rowOne;
        this.rowRangeTemps = rowRangeTemps;
        this.rowTwo = rowTwo;
        this.rowTwoExtenders = rowTwoExtenders;
        this.rowTwoRange = rowTwoRange;
        this.rangeBarOne = rangeBarOne;
        this.rangeBarTwo = rangeBarTwo;
        this.segmentedButtonGroup = segmentedButtonGroup;
        this.selectorLabel = selectorLabel;
        this.tOffEndLabel = tOffEndLabel;
        this.tOffStartLabel = tOffStartLabel;
        this.tOffValue = tOffValue;
        this.tOnEndLabel = tOnEndLabel;
        this.tOnStartLabel = tOnStartLabel;
        this.tOnValue = tOnValue;
        this.selector = selector;
    }
}
