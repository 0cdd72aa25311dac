package app.fonts;

import android.graphics.Typeface;

import common.ViewFinder;

import compat.FontResultCallback;

/**
 * Adapts a FontResultCallback to a ViewFinder callback. It marks the appearance loaded before
 * forwarding, so later loadFont calls return the cached result.
 */
public final class FontCallbackDelegate extends FontResultCallback {
    public final ViewFinder callback;
    public final TextAppearance appearance;

    public FontCallbackDelegate(TextAppearance textappearance, ViewFinder viewfinder) {
        appearance = textappearance;
        callback = viewfinder;
    }

    @Override
    public final void onFontRetrieved(final Typeface typeface) {
        // The raw font is styled with textStyle before it is stored. The callback gets the styled
        // typeface.
        appearance.typeface = Typeface.create(typeface, appearance.textStyle);
        appearance.fontLoaded = true;
        callback.onFontRetrieved(appearance.typeface, false);
    }

    @Override
    public final void onFailed(int resID) {
        // Marked loaded even on failure, so loadFont returns the current typeface instead of
        // retrying.
        appearance.fontLoaded = true;
        callback.onFailed(resID);
    }
}
