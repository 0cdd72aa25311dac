package app.fonts;

import android.graphics.Typeface;

import common.ViewFinder;

import helpers.TextLayoutHelper;

import holders.BindingHolder;

/**
 * Hands a retrieved font, or the fallback on failure, to the bound text layout unless cancelled. A
 * relayout runs only when setTypeface reports a change.
 */
public final class CancelableFontCallback extends ViewFinder {
    public final Typeface fallbackTypeface;
    public final BindingHolder binding;
    public boolean cancelled;

    public CancelableFontCallback(BindingHolder binding, Typeface fallbackTypeface) {
        this.fallbackTypeface = fallbackTypeface;
        this.binding = binding;
    }

    @Override
    public final void onFailed(int reason) {
        // Once cancelled is set, late results are dropped and the layout is left untouched.
        if (!this.cancelled) {
            TextLayoutHelper inflatableLayoutBinding = (TextLayoutHelper) this.binding.root;
            if (inflatableLayoutBinding.setTypeface(this.fallbackTypeface)) {
                inflatableLayoutBinding.recalculate(false);
            }
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResourceUpdated) {
        if (!this.cancelled) {
            TextLayoutHelper inflatableLayoutBinding = (TextLayoutHelper) this.binding.root;
            if (inflatableLayoutBinding.setTypeface(typeface)) {
                inflatableLayoutBinding.recalculate(false);
            }
        }
    }
}
