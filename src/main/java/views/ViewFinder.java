package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/**
 * Looks up a view below a root by id for the screens' hand-written view bindings, through
 * ViewBindings.findChildViewById.
 */
public final class ViewFinder {
    public static <T extends View> T findChildViewById(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }
}
