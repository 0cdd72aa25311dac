/*
 * Static wrappers that each make one platform call: the WindowInsets.Builder constructors, its
 * inset setters, and the AccessibilityManager timeout query. Callers create a builder with
 * newBuilder or newBuilderFrom, apply insets through the setters, then build it themselves.
 */
package app.ui;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;

@SuppressWarnings("java:S6548")
public abstract class WindowInsetsHelper {

    public static void setMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void setSystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void setTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    /**
     * WindowInsets.Builder exists only from API level 29, so callers must check the level first.
     */
    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }

    /**
     * Starts from the values of an existing insets object, so only the insets set afterwards
     * differ.
     */
    public static WindowInsets.Builder newBuilderFrom(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    /**
     * The flags state that the content has icons and text. The result is timeoutMillis, or a longer timeout
     * when the user's accessibility settings ask for one.
     */
    public static int getRecommendedTimeout(AccessibilityManager manager, int timeoutMillis) {
        // Combining both content flags makes the returned timeout suit content with icons as well
        // as text.
        return manager.getRecommendedTimeoutMillis(timeoutMillis,
            AccessibilityManager.FLAG_CONTENT_ICONS
                | AccessibilityManager.FLAG_CONTENT_TEXT);
    }
}
