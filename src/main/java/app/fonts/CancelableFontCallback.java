package app.fonts;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

import com.google.android.material.internal.CollapsingTextHelper;

import util.LibraryAccess;

/**
 * Hands a retrieved font, or the fallback on failure, to the bound text layout unless cancelled. A
 * relayout runs only when setting the typeface reports a change.
 */
public final class CancelableFontCallback extends TextAppearanceFontCallback {
    public final Typeface fallbackTypeface;
    public final CollapsingTextHelper binding;
    public boolean cancelled;

    public CancelableFontCallback(CollapsingTextHelper binding, Typeface fallbackTypeface) {
        this.fallbackTypeface = fallbackTypeface;
        this.binding = binding;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        // Once cancelled is set, late results are dropped and the layout is left untouched.
        if (!this.cancelled) {
            CollapsingTextHelper inflatableLayoutBinding = this.binding;
            if ((boolean) LibraryAccess.call(inflatableLayoutBinding, "setCollapsedTypefaceInternal", this.fallbackTypeface)) {
                inflatableLayoutBinding.recalculate(false);
            }
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResourceUpdated) {
        if (!this.cancelled) {
            CollapsingTextHelper inflatableLayoutBinding = this.binding;
            if ((boolean) LibraryAccess.call(inflatableLayoutBinding, "setCollapsedTypefaceInternal", typeface)) {
                inflatableLayoutBinding.recalculate(false);
            }
        }
    }
}
