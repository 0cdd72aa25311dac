package app.ui;

import androidx.appcompat.widget.AppCompatButton;

import app.chart.history.ItemListAdapter;
import app.modbus.VersionInfo;
import com.meltavex.au.R;
import pager.PageCallback;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

/**
 * Mode 1 fans each page event out to a list of callbacks. Mode 0 only reacts to page selection by
 * restyling the fragment's share button.
 */
public final class ForwardingCallback extends PageCallback {
    public final int mode;
    public final Object target;

    public ForwardingCallback() {
        this.mode = 1;
        // 3 is only the initial capacity; the list can grow.
        this.target = new ArrayList(3);
    }

    public ForwardingCallback(SystemListFragment fragment) {
        this.mode = 0;
        this.target = fragment;
    }

    @Override // pager.PageCallback
    public void onScrollStateChanged(int i) {
        switch (this.mode) {
            case 1:
                try {
                    Iterator it = ((ArrayList) this.target).iterator();
                    while (it.hasNext()) {
                        ((PageCallback) it.next()).onScrollStateChanged(i);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            // Mode 0 ignores scroll-state changes.
            default:
                return;
        }
    }

    @Override // pager.PageCallback
    public void onScrolled(int i, float f, int i2) {
        switch (this.mode) {
            case 1:
                try {
                    Iterator it = ((ArrayList) this.target).iterator();
                    while (it.hasNext()) {
                        ((PageCallback) it.next()).onScrolled(i, f, i2);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                // Mode 0 ignores scroll offsets.
                return;
        }
    }

    @Override // pager.PageCallback
    public final void onSelected(int i) {
        switch (this.mode) {
            case 0:
                SystemListFragment fragment = (SystemListFragment) this.target;
                // Nothing happens once the fragment's binding or pager adapter is null.
                if (fragment.binding != null) {
                    ItemListAdapter itemListAdapter = fragment.pagerAdapter;
                    if (itemListAdapter != null) {
                        VersionInfo item;
                        if (i >= 0) {
                            List list = itemListAdapter.items;
                            item = i < list.size() ? (VersionInfo) list.get(i) : null;
                        } else {
                            item = null;
                        }
                        // Passes true as the last argument when the selected item is not enabled.
                        fragment.styleButton((AppCompatButton) fragment.binding.shareButton, R.drawable.ic_share_24, !item.enabled);
                    }
                }
                return;
            // Here default covers mode 1, unlike the other two methods.
            default:
                try {
                    Iterator it = ((ArrayList) this.target).iterator();
                    while (it.hasNext()) {
                        ((PageCallback) it.next()).onSelected(i);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }
}
