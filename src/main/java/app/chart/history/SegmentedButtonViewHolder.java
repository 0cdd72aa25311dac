package app.chart.history;

import androidx.appcompat.widget.LinearLayoutCompat;

import holders.BindingHolder;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the row binding, whose root is a LinearLayoutCompat.
 */
public final class SegmentedButtonViewHolder extends RecyclerView.ViewHolder {
    public final BindingHolder binding;

    public SegmentedButtonViewHolder(BindingHolder binding) {
        super(binding.root);
        this.binding = binding;
    }
}
