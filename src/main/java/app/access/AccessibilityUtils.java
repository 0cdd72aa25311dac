/*
 * Hands the view to AccessibilityNodeInfo.setTraversalAfter, so the node is reached after that
 * view in accessibility traversal.
 */
package app.access;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class AccessibilityUtils {
    public static void setTraversalAfter(View view, AccessibilityNodeInfo info) {
        info.setTraversalAfter(view);
    }
}
