package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/**
 * Looks up a view below a root by id for the screens' hand-written view bindings. The screens call
 * it under the names below; all are ViewBindings.findChildViewById.
 */
public final class ViewFinder {
    public static <T extends View> T findChildViewById(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }

    public static <T extends View> T find(View root, int id) {
        return findChildViewById(root, id);
    }

    public static <T extends View> T findChildById(View root, int id) {
        return findChildViewById(root, id);
    }

    public static <T extends View> T findChildView(View root, int id) {
        return findChildViewById(root, id);
    }
}
