package app.fonts;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

import androidx.core.content.res.ResourcesCompat;

/**
 * Adapts a FontCallback to a TextAppearanceFontCallback. It marks the appearance loaded before
 * forwarding, so later loadFont calls return the cached result.
 */
public final class FontCallbackDelegate extends ResourcesCompat.FontCallback {
    public final TextAppearanceFontCallback callback;
    public final TextAppearance appearance;

    public FontCallbackDelegate(TextAppearance textAppearance, TextAppearanceFontCallback fontCallback) {
        appearance = textAppearance;
        callback = fontCallback;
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
    public final void onFontRetrievalFailed(int resID) {
        // Marked loaded even on failure, so loadFont returns the current typeface instead of
        // retrying.
        appearance.fontLoaded = true;
        callback.onFontRetrievalFailed(resID);
    }
}
