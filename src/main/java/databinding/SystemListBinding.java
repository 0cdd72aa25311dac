/*
 * Holds the systems list screen's views: a scroll view root, two buttons, a plain LinearLayout, a
 * text view and a ViewPager2, each passed to the constructor.
 */
package databinding;

import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Views of the systems list screen (layout fragment_systems).
 */
public final class SystemListBinding {
    public final NestedScrollView root;
    public final AppCompatButton scanButton;
    public final AppCompatButton removeButton;
    public final LinearLayout listContainer;
    public final AppCompatTextView emptyText;
    /**
     * A ViewPager2 shows nothing until its user sets an adapter; this class sets none.
     */
    public final ViewPager2 pager;

    /**
     * Stored as given, without null or type checks.
     */
    public SystemListBinding(NestedScrollView root, AppCompatButton scanButton, AppCompatButton removeButton,
                             LinearLayout listContainer, AppCompatTextView emptyText, ViewPager2 pager) {
        this.root = root;
        this.scanButton = scanButton;
        this.removeButton = removeButton;
        this.listContainer = listContainer;
        this.emptyText = emptyText;
        this.pager = pager;
    }
}
