package app.chart.history;

import androidx.appcompat.widget.LinearLayoutCompat;

import holders.BindingHolder;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the row binding. Its root must be a LinearLayoutCompat or the constructor cast throws.
 */
public final class SegmentedButtonViewHolder extends RecyclerView.ViewHolder {
    public final BindingHolder binding;

    public SegmentedButtonViewHolder(BindingHolder binding) {
        super(binding.root);
        this.binding = binding;
    }
}
