package app.chart.history;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import bindings.ViewBindingHolder;

/**
 * Holds the row binding, whose root is a LinearLayoutCompat.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final ViewBindingHolder binding;

    public ItemViewHolder(ViewBindingHolder binding) {
        super(binding.root);
        this.binding = binding;
    }
}
