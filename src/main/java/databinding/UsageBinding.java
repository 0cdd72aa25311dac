/*
 * Holds the usage screen's views and can build them itself: inflate inflates the layout, finds
 * each required child by id, stops at the first one missing, and casts each found view by position
 * into the constructor. getRoot hands back the scroll view root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.BarChart;
import com.meltavex.au.R;

/**
 * Views of the usage screen (layout usage) that UsageFragment uses.
 */
public final class UsageBinding {
    public final NestedScrollView root;
    public final AppCompatImageButton prevButton;
    public final AppCompatButton dateButton;
    public final AppCompatImageButton nextButton;
    public final AppCompatImageButton toggleButton;
    public final BarChart chart;
    public final LinearLayoutCompat detailsLayout;
    public final LinearLayoutCompat legendLayout;
    public final ViewPager2 pager;

    public UsageBinding(NestedScrollView root, AppCompatImageButton prevButton, AppCompatButton dateButton,
                        AppCompatImageButton nextButton, AppCompatImageButton toggleButton, BarChart chart,
                        LinearLayoutCompat detailsLayout, LinearLayoutCompat legendLayout, ViewPager2 pager) {
        this.root = root;
        this.prevButton = prevButton;
        this.dateButton = dateButton;
        this.nextButton = nextButton;
        this.toggleButton = toggleButton;
        this.chart = chart;
        this.detailsLayout = detailsLayout;
        this.legendLayout = legendLayout;
        this.pager = pager;
    }

    /**
     * Returns the same root the constructor received.
     */
    public NestedScrollView getRoot() {
        return root;
    }

    /** Inflates layout usage and binds its views; throws if one is missing. */
    public static UsageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.usage, parent, attachToParent);
        // These ids follow the constructor's parameter order after root, so views[i] goes to
        // parameter i + 1.
        int[] ids = {R.id.prev_button, R.id.date_button, R.id.next_button, R.id.toggle_button, R.id.chart,
            R.id.details_layout, R.id.legend_layout, R.id.pager};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // findChildViewById searches the inflated view's descendants for the id.
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            if (views[i] == null) {
                // getResourceName gives the full resource name of the missing id, so the message
                // tells which view is absent.
                throw new NullPointerException("Missing required view with ID: "
                    .concat(view.getResources().getResourceName(ids[i])));
            }
        }
        // Each cast uses its index in ids, so ids, these casts and the layout must change
        // together; a view of another type fails here with ClassCastException.
        return new UsageBinding((NestedScrollView) view, (AppCompatImageButton) views[0],
            (AppCompatButton) views[1], (AppCompatImageButton) views[2], (AppCompatImageButton) views[3],
            (BarChart) views[4], (LinearLayoutCompat) views[5], (LinearLayoutCompat) views[6],
            (ViewPager2) views[7]);
    }
}
