package app.snackbar;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.BaseTransientBottomBar;

import util.LibraryAccess;

/**
 * Swipe listener that the show message of {@link SnackbarMessageHandler} puts on a bar's behavior:
 * a swiped bar is hidden and dismissed, and its timeout waits while it is dragged.
 */
public final class SnackbarDismissCallback implements SwipeDismissBehavior.OnDismissListener {
    public final BaseTransientBottomBar<?> snackbar;

    public SnackbarDismissCallback(final BaseTransientBottomBar<?> snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public void onDismiss(final View view) {
        if (view.getParent() != null) {
            view.setVisibility(View.GONE);
        }
        // Event 0 is the swipe dismissal.
        LibraryAccess.call(snackbar, "dispatchDismiss", 0);
    }

    @Override
    public void onDragStateChanged(final int state) {
        final Object manager = LibraryAccess.call(
                LibraryAccess.type("com.google.android.material.snackbar.SnackbarManager"), "getInstance");
        switch (state) {
            case SwipeDismissBehavior.STATE_DRAGGING:
            case SwipeDismissBehavior.STATE_SETTLING:
                LibraryAccess.call(manager, "pauseTimeout", LibraryAccess.get(snackbar, "managerCallback"));
                break;
            case SwipeDismissBehavior.STATE_IDLE:
                LibraryAccess.call(manager, "restoreTimeoutIfPaused", LibraryAccess.get(snackbar, "managerCallback"));
                break;
        }
    }
}
