package app.ui;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;

/**
 * Static pass-throughs to WindowInsets.Builder and AccessibilityManager calls.
 */
@SuppressWarnings("java:S6548")
public abstract class WindowInsetsHelper {

    public static void setMandatorySystemGestureInsets(WindowInsets.Builder b, Insets s) {
        b.setMandatorySystemGestureInsets(s);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder b, Insets s) {
        b.setSystemGestureInsets(s);
    }

    public static void setStableInsets(WindowInsets.Builder b, Insets s) {
        b.setStableInsets(s);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder b, Insets s) {
        b.setSystemWindowInsets(s);
    }

    public static void setTappableElementInsets(WindowInsets.Builder b, Insets s) {
        b.setTappableElementInsets(s);
    }

    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newBuilderFrom(WindowInsets s) {
        return new WindowInsets.Builder(s);
    }

    /**
     * The flags state that the content has icons and text. The result is t, or a longer timeout
     * when the user's accessibility settings ask for one.
     */
    public static int getRecommendedTimeout(AccessibilityManager m, int t) {
        return m.getRecommendedTimeoutMillis(t,
            AccessibilityManager.FLAG_CONTENT_ICONS
                | AccessibilityManager.FLAG_CONTENT_TEXT);
    }
}
