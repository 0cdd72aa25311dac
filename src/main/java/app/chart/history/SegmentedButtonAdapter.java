/*
 * Adapter for rows that each hold a three-item segmented button group inflated from
 * item_priority_segments. onCreateViewHolder looks up every required child, wraps the kept ones in
 * a BindingHolder and throws a NullPointerException naming the first missing child. The item list
 * is stored as passed and is read only for the count and at bind time.
 */
package app.chart.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import util.SqlFormatter;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.meltavex.au.R;

import views.ViewFinder;

import holders.BindingHolder;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class SegmentedButtonAdapter extends RecyclerView.Adapter {
    public final List items;

    /**
     * The context is accepted but not kept. Only the list is stored, and it is not copied.
     */
    public SegmentedButtonAdapter(Context context, ArrayList itemList) {
        items = itemList;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return items != null ? items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        SegmentedButtonViewHolder holder =
                (SegmentedButtonViewHolder) viewholder;
        // Positions out of range, or a holder without a binding, bind nothing.
        if (i >= 0 && i < getItemCount() && holder.binding != null) {
            // fail() never returns normally.
            SqlFormatter.fail(items.get(i));
            throw null;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without attaching; RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_priority_segments, viewGroup, false);

        // id always names the child being looked up, so the exception at the end names the first
        // one missing.
        int id = R.id.background_loading_view;
        AppCompatImageButton backgroundLoadingView = (AppCompatImageButton) ViewFinder.findChildViewById(view, R.id.background_loading_view);
        if (backgroundLoadingView != null) {
            // The root cast comes right after the first lookup, so a root of another type fails
            // with ClassCastException rather than with the missing-view message.
            LinearLayoutCompat root = (LinearLayoutCompat) view;
            id = R.id.background_view;
            // background_view is only checked for presence and is not kept in the binding.
            if ((LinearLayoutCompat) ViewFinder.findChildViewById(view, R.id.background_view) != null) {
                id = R.id.layout_days;
                SegmentedButtonGroup layoutDays = (SegmentedButtonGroup) ViewFinder.findChildViewById(view, R.id.layout_days);
                if (layoutDays != null) {
                    id = R.id.layout_days_item1;
                    AppCompatTextView layoutDaysItem1 = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.layout_days_item1);
                    if (layoutDaysItem1 != null) {
                        id = R.id.layout_days_item2;
                        AppCompatTextView layoutDaysItem2 = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.layout_days_item2);
                        if (layoutDaysItem2 != null) {
                            id = R.id.layout_days_item3;
                            AppCompatTextView layoutDaysItem3 = (AppCompatTextView) ViewFinder.findChildViewById(view, R.id.layout_days_item3);
                            if (layoutDaysItem3 != null) {
                                // The binding keeps the root, the loading button, the group and
                                // its three item views.
                                BindingHolder binding = new BindingHolder(root, backgroundLoadingView, layoutDays, layoutDaysItem1, layoutDaysItem2, layoutDaysItem3);
                                return new SegmentedButtonViewHolder(binding);
                            }
                        }
                    }
                }
            }
        }

        // Reached only when one of the lookups returned null.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
