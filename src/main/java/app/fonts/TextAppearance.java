/*
 * Reads a text appearance style into fields once, in the constructor, then supplies a Typeface and
 * configures TextPaint objects from them. The typeface is resolved in three tiers: the font
 * resource, then the family name, then a generic family picked by fontFamilyIndex, each restyled
 * with textStyle. typeface and fontLoaded are shared state: once fontLoaded is true, loadFont and
 * fetchFontAsync hand back the cached typeface without touching resources. applyToPaint sets the
 * font, color and shadow on a paint. If the font is not ready, it draws with the fallback and
 * fetches the font asynchronously, and PaintFontCallback updates the same paint when the font
 * arrives.
 */
package app.fonts;

import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearanceFontCallback;

import com.google.android.material.resources.TypefaceUtils;

import util.LibraryAccess;

public final class TextAppearance {
    public float textSize;
    public final int textStyle;
    public final int fontFamilyIndex;

    public Typeface typeface;

    public ColorStateList textColorList;
    public final int fontResourceId;

    public final String fontFamilyName;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    public final ColorStateList shadowColorList;

    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;

    /**
     * Set by every path that ends a load, whether it succeeded or failed, so a failed font is not
     * tried again.
     */
    public boolean fontLoaded = false;

    public TextAppearance(Context context, int id) {
        TypedArray typedArray = context.obtainStyledAttributes(id, R.styleable.TextAppearance);
        // Each index is a position in R.styleable.TextAppearance, not an attribute id.
        textSize = typedArray.getDimension(0, 0.0F);
        textColorList = MaterialResources.getColorStateList(context, typedArray, 3);
        MaterialResources.getColorStateList(context, typedArray, 4);
        MaterialResources.getColorStateList(context, typedArray, 5);
        textStyle = typedArray.getInt(2, 0);
        // Defaults to 1, which applyFallbackTypeface maps to SANS_SERIF.
        fontFamilyIndex = typedArray.getInt(1, 1);
        // Prefer the fontFamily attribute for the font, else fall back to index 10.
        int fontIndex = 10;
        if (typedArray.hasValue(R.styleable.TextAppearance_fontFamily)) {
            fontIndex = R.styleable.TextAppearance_fontFamily;
        }
        // 0 means there is no font resource; isFontAvailable and fetchFontAsync both treat it as
        // nothing to load.
        fontResourceId = typedArray.getResourceId(fontIndex, 0);
        fontFamilyName = typedArray.getString(fontIndex);
        typedArray.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        shadowColorList = MaterialResources.getColorStateList(context, typedArray, 6);
        shadowDx = typedArray.getFloat(7, 0.0F);
        shadowDy = typedArray.getFloat(8, 0.0F);
        shadowRadius = typedArray.getFloat(9, 0.0F);
        // The array is recycled before the variable is reused for the second style lookup.
        typedArray.recycle();
        typedArray = context.obtainStyledAttributes(
                id, com.google.android.material.R.styleable.MaterialTextAppearance);
        // Letter spacing reaches a paint only when the style sets it, so the 0 read for an absent
        // attribute never overrides the paint's own spacing.
        hasLetterSpacing = typedArray.hasValue(0);
        letterSpacing = typedArray.getFloat(0, 0.0F);
        typedArray.recycle();
    }

    public final void applyFallbackTypeface() {
        // The family name is tried first. If that gives nothing, index 1, 2 or 3 picks sans-serif,
        // serif or monospace, and any other index picks DEFAULT, restyled with textStyle.
        if (typeface == null && fontFamilyName != null) {
            typeface = Typeface.create(fontFamilyName, textStyle);
        }

        if (typeface == null) {
            typeface = switch (fontFamilyIndex) {
                case 1 -> Typeface.SANS_SERIF;
                case 2 -> Typeface.SERIF;
                case 3 -> Typeface.MONOSPACE;
                default -> Typeface.DEFAULT;
            };
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    public final Typeface loadFont(Context context) {
        // Returns the cached result, which may be a fallback left by an earlier failed load.
        if (fontLoaded) {
            return typeface;
        }
        // A restricted context skips resource loading and goes straight to the fallback.
        if (!context.isRestricted()) {
            try {
                // A missing or unsupported font is swallowed without logging, and other errors are
                // logged. In every case the fallback call below fills typeface if it is still
                // null.
                typeface = ResourcesCompat.getFont(context, fontResourceId);
                if (typeface != null) {
                    typeface = Typeface.create(typeface, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            }
        }
        applyFallbackTypeface();
        fontLoaded = true;
        return typeface;
    }

    /**
     * A cached or absent font is reported synchronously with fontResourceUpdated true. Otherwise
     * the result arrives through FontCallbackDelegate, and error paths report through onFontRetrievalFailed.
     */
    public final void fetchFontAsync(Context context, TextAppearanceFontCallback callback) {
        // Loads synchronously when the font is ready now. Otherwise the fallback is put in place
        // before any callback runs.
        if (isFontAvailable(context)) {
            loadFont(context);
        } else {
            applyFallbackTypeface();
        }

        // With no resource to fetch, the load counts as finished.
        if (fontResourceId == 0) {
            fontLoaded = true;
        }
        // Reached after a synchronous load, with a 0 id, or after any earlier completed load; in
        // these cases the callback runs before this method returns.
        if (fontLoaded) {
            callback.onFontRetrieved(typeface, true);
            return;
        }
        try {
            FontCallbackDelegate callbackDelegate = new FontCallbackDelegate(this, callback);
            // In a restricted context, failure -4 is reported through the delegate on the main
            // thread, because the handler is null. The delegate then marks the appearance loaded.
            if (context.isRestricted()) {
                callbackDelegate.callbackFailAsync(-4, null);
            } else {
                // On success the delegate restyles the font with textStyle, marks it loaded and
                // forwards it with fontResourceUpdated false.
                ResourcesCompat.getFont(
                        context,
                        fontResourceId,
                        callbackDelegate,
                        null);
            }
        } catch (Resources.NotFoundException e) {
            // A missing resource reports 1 and any other exception reports -3; both mark the font
            // loaded so it is not retried.
            fontLoaded = true;
            callback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            fontLoaded = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    /**
     * Probes ResourcesCompat without a callback. A non-null result means the font is available right
     * now. An id of 0 or a restricted context always gives false.
     */
    public final boolean isFontAvailable(Context context) {
        Object obj;
        if (fontResourceId != 0) {
            if (context.isRestricted()) {
                obj = null;
            } else {
                obj = LibraryAccess.call(ResourcesCompat.class, "loadFont",
                        context,
                        fontResourceId,
                        new TypedValue(),
                        0,
                        (ResourcesCompat.FontCallback) null,
                        null,
                        false,
                        true);
            }
        } else {
            obj = null;
        }
        return obj != null;
    }

    public final void applyToPaint(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        applyFontAndFetch(context, paint, callback);

        // Opaque black is used when the style sets no text color.
        int targetColor = 0xFF000000;
        if (textColorList != null) {
            // The color follows the paint's drawableState and falls back to the list's default
            // color when no state matches.
            int[] uiState = paint.drawableState;
            int defaultColor = textColorList.getDefaultColor();
            targetColor = textColorList.getColorForState(uiState, defaultColor);
        }
        paint.setColor(targetColor);

        // Shadow color 0 is fully transparent, so a style without a shadow color casts no visible
        // shadow.
        int shadowColorValue = 0;
        if (this.shadowColorList != null) {
            int[] uiState = paint.drawableState;
            int defaultColor = this.shadowColorList.getDefaultColor();
            shadowColorValue = this.shadowColorList.getColorForState(uiState, defaultColor);
        }

        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorValue);
    }

    public final void applyFontAndFetch(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        // Both branches set a typeface on the paint right away. Only the second starts a fetch,
        // whose result PaintFontCallback applies to the same paint later.
        if (isFontAvailable(context)) {
            applyTypefaceToPaint(context, paint, loadFont(context));
        } else {
            applyFallbackTypeface();
            applyTypefaceToPaint(context, paint, typeface);
            PaintFontCallback callbackProxy = new PaintFontCallback(this, context, paint, callback);
            fetchFontAsync(context, callbackProxy);
        }
    }

    public final void applyTypefaceToPaint(Context context, TextPaint paint, Typeface typeface) {
        // The adjustment may return null, in which case the given typeface is used unchanged.
        Typeface tf = TypefaceUtils.maybeCopyWithFontWeightAdjustment(context.getResources().getConfiguration(), typeface);
        if (tf == null) {
            tf = typeface;
        }
        paint.setTypeface(tf);
        // Simulate the requested style bits that the typeface itself lacks.
        int style = textStyle & ~tf.getStyle();
        paint.setFakeBoldText((style & 1) != 0);
        paint.setTextSkewX((style & 2) != 0 ? -0.25F : 0.0F);
        // textSize is in pixels, because the constructor read it with getDimension.
        paint.setTextSize(textSize);
        if (hasLetterSpacing) {
            paint.setLetterSpacing(letterSpacing);
        }
    }
}
