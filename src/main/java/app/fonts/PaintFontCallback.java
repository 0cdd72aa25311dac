/*
 * Sits between TextAppearance.fetchFontAsync and a caller's callback. applyFontAndFetch creates it
 * so that a font arriving later replaces the fallback on the same TextPaint.
 */
package app.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

/** Applies a loaded font to a paint before passing it on to the wrapped callback. */
public final class PaintFontCallback extends TextAppearanceFontCallback {
    public final TextAppearance appearance;
    public final Context context;
    public final TextPaint paint;
    public final TextAppearanceFontCallback callback;

    public PaintFontCallback(
            TextAppearance textAppearance,
            Context context,
            TextPaint paint,
            TextAppearanceFontCallback fontCallback) {
        appearance = textAppearance;
        this.context = context;
        this.paint = paint;
        callback = fontCallback;
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontResourceUpdated) {
        // The paint is updated first, so the wrapped callback runs with the paint already using
        // the new font.
        appearance.applyTypefaceToPaint(context, paint, typeface);
        callback.onFontRetrieved(typeface, fontResourceUpdated);
    }

    @Override
    public final void onFontRetrievalFailed(int resID) {
        // A failure leaves the paint with the fallback typeface that applyFontAndFetch set before
        // fetching.
        callback.onFontRetrievalFailed(resID);
    }
}
