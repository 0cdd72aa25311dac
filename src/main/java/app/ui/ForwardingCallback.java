/*
 * Adapts ViewPager2 page-change events for two uses, fixed by the constructor used. The
 * no-argument constructor sets mode 1 with an empty list, sized for three, as the target. The
 * constructor taking a SystemListFragment sets mode 0 with that fragment as the target. In mode 1,
 * all three events go to the listed callbacks in list order. If the list changes during a
 * dispatch, the resulting ConcurrentModificationException is rethrown as an IllegalStateException.
 * The class adds nothing to the list itself.
 */
package app.ui;

import androidx.viewpager2.widget.ViewPager2;

import app.chart.history.ItemListAdapter;
import app.modbus.VersionInfo;
import com.meltavex.au.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

/**
 * Mode 1 fans each page event out to a list of callbacks. Mode 0 only reacts to page selection by
 * restyling the fragment's remove button.
 */
public final class ForwardingCallback extends ViewPager2.OnPageChangeCallback {
    public final int mode;
    /**
     * Holds either the ArrayList of callbacks for mode 1 or the SystemListFragment for mode 0;
     * each method casts it according to mode.
     */
    public final Object target;

    public ForwardingCallback() {
        this.mode = 1;
        this.target = new ArrayList(3);
    }

    public ForwardingCallback(SystemListFragment fragment) {
        this.mode = 0;
        this.target = fragment;
    }

    @Override // pager.PageCallback
    public void onPageScrollStateChanged(int state) {
        switch (this.mode) {
            case 1:
                try {
                    // The iterator fails fast. A callback that adds or removes entries while this
                    // loop runs makes the next call to next() throw, and that becomes the
                    // IllegalStateException below.
                    Iterator it = ((ArrayList) this.target).iterator();
                    while (it.hasNext()) {
                        ((ViewPager2.OnPageChangeCallback) it.next()).onPageScrollStateChanged(state);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            // Mode 0 ignores scroll-state changes, since only page selection restyles the button.
            default:
                return;
        }
    }

    @Override // pager.PageCallback
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (this.mode) {
            case 1:
                try {
                    Iterator it = ((ArrayList) this.target).iterator();
                    while (it.hasNext()) {
                        ((ViewPager2.OnPageChangeCallback) it.next()).onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            // Mode 0 ignores scroll offsets as well.
            default:
                return;
        }
    }

    @Override // pager.PageCallback
    public final void onPageSelected(int position) {
        switch (this.mode) {
            case 0:
                SystemListFragment fragment = (SystemListFragment) this.target;
                // A null binding means the fragment's view is gone, so nothing is styled.
                if (fragment.binding != null) {
                    ItemListAdapter itemListAdapter = fragment.pagerAdapter;
                    if (itemListAdapter != null) {
                        VersionInfo item;
                        // Example: with three items, positions 0 to 2 yield an item, while
                        // position 3 or -1 yields null.
                        if (position >= 0) {
                            List list = itemListAdapter.items;
                            item = position < list.size() ? (VersionInfo) list.get(position) : null;
                        } else {
                            item = null;
                        }
                        // Passes true as the last argument when the selected item is not the checked one.
                        // An index outside the list has no item, and the button stays as it is.
                        if (item != null)
                            fragment.styleButton(fragment.binding.removeButton, R.drawable.ic_remove_circle_outline_black_24dp, !item.checked);
                    }
                }
                return;
            // Only mode 1 reaches this branch, because the constructors set no other value.
            default:
                try {
                    Iterator it = ((ArrayList) this.target).iterator();
                    while (it.hasNext()) {
                        ((ViewPager2.OnPageChangeCallback) it.next()).onPageSelected(position);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }
}
