package app.fonts;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

import com.google.android.material.resources.CancelableFontCallback.ApplyFont;

/**
 * Hands a retrieved font, or the fallback on failure, to the bound ApplyFont unless cancelled.
 */
public final class CancelableFontCallback extends TextAppearanceFontCallback {
    public final Typeface fallbackTypeface;
    public final ApplyFont binding;
    public boolean cancelled;

    public CancelableFontCallback(ApplyFont binding, Typeface fallbackTypeface) {
        this.fallbackTypeface = fallbackTypeface;
        this.binding = binding;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        // Once cancelled is set, late results are dropped and the layout is left untouched.
        if (!this.cancelled) {
            this.binding.apply(this.fallbackTypeface);
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResourceUpdated) {
        if (!this.cancelled) {
            this.binding.apply(typeface);
        }
    }
}
