package app.chart.history;

import androidx.appcompat.widget.LinearLayoutCompat;

import bindings.ViewBindingHolder;

import recycler.RecyclerViewHolder;

/**
 * Holds the row binding. Its root must be a LinearLayoutCompat or the constructor cast throws.
 */
public final class ItemViewHolder extends RecyclerViewHolder {
    public final ViewBindingHolder binding;

    public ItemViewHolder(ViewBindingHolder binding) {
        super((LinearLayoutCompat) binding.root);
        this.binding = binding;
    }
}
