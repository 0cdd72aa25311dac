/*
 * Runs the show and dismiss steps of a BaseTransientBottomBar by reading and writing the library's
 * private fields and calling its private methods through LibraryAccess. A show message attaches
 * the bar's view to targetParent if it has no parent yet and sets its bottom margins. It then runs
 * showViewImpl or marks the bar to show after layout. A dismiss message either calls onViewHidden
 * at once or starts a fade or slide-out animator. On that animator, a SnackbarUpdateListener moves
 * the view each frame and a SnackbarAnimatorListener calls onViewHidden with the event when it
 * ends.
 */
package app.snackbar;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import java.util.List;

import util.LibraryAccess;

/**
 * Handles the show (0) and dismiss (1) messages posted for a {@link BaseTransientBottomBar}.
 */
public final class SnackbarMessageHandler implements Handler.Callback {

    /**
     * message.obj must be a BaseTransientBottomBar. Any what other than 0 or 1 returns false, so it is left
     * unhandled.
     */
    @Override
    public final boolean handleMessage(final Message message) {
switch (message.what) {
            case 0:
                final BaseTransientBottomBar<?> snackbar = (BaseTransientBottomBar<?>) message.obj;
                final View view = snackbar.getView();
                // Attaching runs only for a view without a parent, because ViewGroup.addView
                // throws for a child that already has one; a repeated show skips to the layout
                // check.
                if (view.getParent() == null) {
                  final ViewGroup.LayoutParams lp = view.getLayoutParams();
                  if (lp instanceof CoordinatorLayout.LayoutParams) {
                    final CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams) lp;
                    // The behavior is installed only when the layout params are
                    // CoordinatorLayout.LayoutParams, and the bar is pinned to the bottom only without an
                    // anchor.
                    final BaseTransientBottomBar.Behavior behavior = new BaseTransientBottomBar.Behavior();
                    // The bar's managerCallback is copied into the behavior's delegate field, and
                    // SnackbarDismissCallback becomes the behavior's listener.
                    final Object wrapper = LibraryAccess.get(behavior, "delegate");
                    LibraryAccess.set(wrapper, "managerCallback", LibraryAccess.get(snackbar, "managerCallback"));
                    behavior.setListener(new SnackbarDismissCallback(snackbar));
                    clp.setBehavior(behavior);
                    if (snackbar.getAnchorView() == null) {
                      clp.gravity = Gravity.BOTTOM;
                    }
                  }

                  // addingToTargetParent is true only during addView, so callbacks fired by the add can
                  // see that it is in progress.
                  LibraryAccess.set(view, "addingToTargetParent", true);
                  ((ViewGroup) LibraryAccess.get(snackbar, "targetParent")).addView(view);
                  LibraryAccess.set(view, "addingToTargetParent", false);
                  if (snackbar.getAnchorView() != null) {
                    // The extra margin is the on-screen distance from the anchor's top to
                    // targetParent's bottom, so the bar sits just above the anchor. Example:
                    // parent top 0 and height 2000, anchor top 1800, margin 200.
                    final int[] anchorLocation = new int[2];
                    snackbar.getAnchorView().getLocationOnScreen(anchorLocation);
                    final int anchorTop = anchorLocation[1];

                    final int[] appRootLocation = new int[2];
                    ((ViewGroup) LibraryAccess.get(snackbar, "targetParent")).getLocationOnScreen(appRootLocation);
                    final int appRootBottom = appRootLocation[1] + ((ViewGroup) LibraryAccess.get(snackbar, "targetParent")).getHeight();
                    LibraryAccess.set(snackbar, "extraBottomMarginAnchorView", appRootBottom - anchorTop);
                  } else {
                    LibraryAccess.set(snackbar, "extraBottomMarginAnchorView", 0);
                  }
                  // updateMargins runs after extraBottomMarginAnchorView is set in both branches,
                  // so the new value is what it applies.
                  LibraryAccess.call(snackbar, "updateMargins");
                  // INVISIBLE keeps the view in layout, so it is measured and placed, but undrawn
                  // until the show task sets it VISIBLE and animates it in.
                  view.setVisibility(View.INVISIBLE);
                }

                // isLaidOut is false until the view has been through a layout pass; only then are
                // its height and position known to showViewImpl.
                if (view.isLaidOut()) {
                  LibraryAccess.call(snackbar, "showViewImpl");
                } else {
                  // Otherwise, mark this Snackbar to be animated in after a layout pass.
                  LibraryAccess.set(snackbar, "pendingShowingView", true);
                }
                return true;

            case 1:
                // Dismiss path; message.obj must again be the bar.
                final BaseTransientBottomBar<?> snackbar_ = (BaseTransientBottomBar<?>) message.obj;            
                  // Handed on to onViewHidden, directly or through the listener.
                  final int event_ = message.arg1;

                  // With no accessibility manager the spoken-feedback check is skipped and the
                  // animated path below is used.
                  final AccessibilityManager accessibilityManager_ = (AccessibilityManager) LibraryAccess.get(snackbar_, "accessibilityManager");
                  if (accessibilityManager_ != null) {
                    final List<AccessibilityServiceInfo> serviceList =
                        accessibilityManager_.getEnabledAccessibilityServiceList(
                            AccessibilityServiceInfo.FEEDBACK_SPOKEN);
                    // Without animation when the list is unavailable or a spoken-feedback service is on.
                    if (serviceList == null || !serviceList.isEmpty()) {
                      LibraryAccess.call(snackbar_, "onViewHidden", event_);
                      return true;
                    }
                  }

                  final View view_ = snackbar_.getView();
                  // A bar that is not visible is hidden at once with no animation.
                  if (view_.getVisibility() != View.VISIBLE) {
                    LibraryAccess.call(snackbar_, "onViewHidden", event_);
                  } else {
                    // Animation mode 1 fades alpha from 1 to 0 (update kind 0), and listener kind
                    // 0 calls onViewHidden(event) when the fade ends.
                    if (snackbar_.getAnimationMode() == 1) {
                      final ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
                      fadeOutAnimator.setInterpolator((TimeInterpolator) LibraryAccess.get(snackbar_, "animationFadeInterpolator"));
                      fadeOutAnimator.addUpdateListener(new SnackbarUpdateListener(snackbar_, 0, (byte) 0));
                      fadeOutAnimator.setDuration((int) LibraryAccess.get(snackbar_, "animationFadeOutDuration"));
                      fadeOutAnimator.addListener(new SnackbarAnimatorListener(snackbar_, event_, 0));
                      fadeOutAnimator.start();
                      return true;
                    }

                    // Slide distance is the view height plus its bottom margin, so the bar leaves
                    // the screen fully. Example: height 120 and bottomMargin 16 give translation
                    // from 0 to 136.
                    int targetTranslationYChange = view_.getHeight();

                    final ViewGroup.LayoutParams lp_ = view_.getLayoutParams();
                    if (lp_ instanceof ViewGroup.MarginLayoutParams) {
                      targetTranslationYChange += ((ViewGroup.MarginLayoutParams) lp_).bottomMargin;
                    }

                    final ValueAnimator animator = new ValueAnimator();
                    animator.setIntValues(0, targetTranslationYChange);
                    animator.setInterpolator((TimeInterpolator) LibraryAccess.get(snackbar_, "animationSlideInterpolator"));
                    animator.setDuration((int) LibraryAccess.get(snackbar_, "animationSlideDuration"));
                    // Listener kind 2 fades the message and action views out as the slide starts
                    // and calls onViewHidden(event) at its end.
                    animator.addListener(
                        new SnackbarAnimatorListener(snackbar_, event_, 2));
                    // Update kind 3 falls to the default branch, which applies the integer value
                    // as translationY.
                    animator.addUpdateListener(
                        new SnackbarUpdateListener(snackbar_, 3, (byte) 0));
                    animator.start();
                  }
                  // We return true so that the dispatcher can assume the message was handled.
                  return true;
        }
        // Reached for any what other than 0 or 1.
        return false;
    }
}
