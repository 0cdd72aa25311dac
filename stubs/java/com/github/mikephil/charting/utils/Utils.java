// Small stand-in for MPAndroidChart's Utils (the library is not served here), written for this
// app: only the dp conversion it calls.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

    /** Converts a size in dp to pixels with the display density. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
