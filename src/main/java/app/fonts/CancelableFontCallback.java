/*
 * Both callbacks follow the same path. Unless cancelled is set, they pass a typeface to the text
 * helper's setCollapsedTypefaceInternal through LibraryAccess.call, and recalculate(false) runs
 * only when that call returns true.
 */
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
    public final CollapsingTextHelper textHelper;
    /**
     * Starts false and is set from outside. Once true, every later result is dropped, whether
     * success or failure.
     */
    public boolean cancelled;

    public CancelableFontCallback(CollapsingTextHelper textHelper, Typeface fallbackTypeface) {
        this.fallbackTypeface = fallbackTypeface;
        this.textHelper = textHelper;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        if (!this.cancelled) {
            CollapsingTextHelper helper = this.textHelper;
            // The result is unboxed to boolean, so the call has to return a non-null Boolean.
            if ((boolean) LibraryAccess.call(helper, "setCollapsedTypefaceInternal", this.fallbackTypeface)) {
                helper.recalculate(false);
            }
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResourceUpdated) {
        // fontResourceUpdated is ignored; only the cancelled flag decides whether the font is
        // applied.
        if (!this.cancelled) {
            CollapsingTextHelper helper = this.textHelper;
            if ((boolean) LibraryAccess.call(helper, "setCollapsedTypefaceInternal", typeface)) {
                helper.recalculate(false);
            }
        }
    }
}
