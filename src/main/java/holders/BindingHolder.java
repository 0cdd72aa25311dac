/*
 * Groups the root layout of one priority-list row with its child views, as handed to the
 * constructor. It does no view lookup or inflation itself and has no behaviour beyond holding
 * these references.
 */
package holders;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;

/**
 * Views of one row of the input-source priority list (layout item_priority_segments).
 */
public final class BindingHolder {
    public final LinearLayoutCompat root;
    public final AppCompatImageButton backgroundLoadingView;
    /**
     * The segmented group of the row. The three text views after it are stored in the order the
     * constructor receives them.
     */
    public final SegmentedButtonGroup layoutDays;
    public final AppCompatTextView layoutDaysItem1;
    public final AppCompatTextView layoutDaysItem2;
    public final AppCompatTextView layoutDaysItem3;

    /**
     * Each argument is stored as given, with no check, so a null view passed in stays null in its
     * field.
     */
    public BindingHolder(LinearLayoutCompat root, AppCompatImageButton backgroundLoadingView,
                         SegmentedButtonGroup layoutDays, AppCompatTextView layoutDaysItem1,
                         AppCompatTextView layoutDaysItem2, AppCompatTextView layoutDaysItem3) {
        this.root = root;
        this.backgroundLoadingView = backgroundLoadingView;
        this.layoutDays = layoutDays;
        this.layoutDaysItem1 = layoutDaysItem1;
        this.layoutDaysItem2 = layoutDaysItem2;
        this.layoutDaysItem3 = layoutDaysItem3;
    }
}
