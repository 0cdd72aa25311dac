package app.snackbar;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import app.layout.CoordinatedLayoutParams;
import app.ui.TaggedWrapper;

import com.google.android.material.snackbar.BaseTransientBottomBar$Behavior;

import java.util.List;

/**
 * Handles the show (0) and dismiss (1) messages posted for a {@link BaseSnackbar}.
 */
public final class SnackbarMessageHandler implements Handler.Callback {

    /**
     * message.obj must be a BaseSnackbar. Any what other than 0 or 1 returns false, so it is left
     * unhandled.
     */
    @Override
    public final boolean handleMessage(final Message message) {
switch (message.what) {
            case 0:
                final BaseSnackbar snackbar = (BaseSnackbar) message.obj;
                final SnackbarView view = snackbar.view;
                // The bar is attached only when it has no parent, so a repeated show message does
                // not add it twice.
                if (view.getParent() == null) {
                  final ViewGroup.LayoutParams lp = view.getLayoutParams();
                  if (lp instanceof CoordinatedLayoutParams) {
                    final CoordinatedLayoutParams clp = (CoordinatedLayoutParams) lp;
                    // The behavior is installed only when the layout params are
                    // CoordinatedLayoutParams, and the bar is pinned to the bottom only without an
                    // anchor.
                    final BaseTransientBottomBar$Behavior behavior = new BaseTransientBottomBar$Behavior();
                    final TaggedWrapper wrapper = behavior.j;
                    wrapper.target = snackbar.target;
                    behavior.b = new SnackbarDismissCallback(snackbar);
                    clp.setBehavior(behavior);
                    if (snackbar.getAnchorView() == null) {
                      clp.gravity = Gravity.BOTTOM;
                    }
                  }

                  // addingToParent is true only during addView, so callbacks fired by the add can
                  // see that it is in progress.
                  view.addingToParent = true;
                  snackbar.container.addView(view);
                  view.addingToParent = false;
                  if (snackbar.getAnchorView() != null) {
                    final int[] anchorLocation = new int[2];
                    snackbar.getAnchorView().getLocationOnScreen(anchorLocation);
                    final int anchorTop = anchorLocation[1];

                    final int[] appRootLocation = new int[2];
                    snackbar.container.getLocationOnScreen(appRootLocation);
                    final int appRootBottom = appRootLocation[1] + snackbar.container.getHeight();
                    // Lifts the bar above the anchor. With the container at y 0 and 2000 tall and
                    // the anchor top at 1800, the inset is 200.
                    snackbar.extraBottomInset = appRootBottom - anchorTop;
                  } else {
                    snackbar.extraBottomInset = 0;
                  }
                  snackbar.updateViewPosition();
                  // Kept invisible but laid out until animateIn makes it visible.
                  view.setVisibility(View.INVISIBLE);
                }

                if (view.isLaidOut()) {
                  snackbar.animateIn();
                } else {
                  // Otherwise, mark this Snackbar to be animated in after a layout pass.
                  snackbar.pendingShow = true;
                }
                return true;

            case 1:
                final BaseSnackbar snackbar_ = (BaseSnackbar) message.obj;            
                  // Passed on to the listener, which ignores it.
                  final int event_ = message.arg1;

                  final AccessibilityManager accessibilityManager_ = snackbar_.accessibilityManager;
                  if (accessibilityManager_ != null) {
                    final List<AccessibilityServiceInfo> serviceList =
                        accessibilityManager_.getEnabledAccessibilityServiceList(
                            AccessibilityServiceInfo.FEEDBACK_SPOKEN);
                    // Without animation when the list is unavailable or a spoken-feedback service is on.
                    if (serviceList == null || !serviceList.isEmpty()) {
                      snackbar_.onHidden();
                      return true;
                    }
                  }

                  final SnackbarView view_ = snackbar_.view;
                  if (view_.getVisibility() != View.VISIBLE) {
                    snackbar_.onHidden();
                  } else {
                    // Mode 1 fades out the whole bar. The other modes slide it down.
                    if (view_.getAnimationMode() == 1) {
                      final ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
                      fadeOutAnimator.setInterpolator(snackbar_.fadeInterpolator);
                      fadeOutAnimator.addUpdateListener(new SnackbarUpdateListener(snackbar_, 0, (byte) 0));
                      fadeOutAnimator.setDuration(snackbar_.fadeOutDuration);
                      fadeOutAnimator.addListener(new SnackbarAnimatorListener(snackbar_, event_, 0));
                      fadeOutAnimator.start();
                      return true;
                    }

                    // Sliding by the height plus the bottom margin moves it fully out: 120 + 16 =
                    // 136 px.
                    int targetTranslationYChange = view_.getHeight();

                    final ViewGroup.LayoutParams lp_ = view_.getLayoutParams();
                    if (lp_ instanceof ViewGroup.MarginLayoutParams) {
                      targetTranslationYChange += ((ViewGroup.MarginLayoutParams) lp_).bottomMargin;
                    }

                    final ValueAnimator animator = new ValueAnimator();
                    animator.setIntValues(0, targetTranslationYChange);
                    animator.setInterpolator(snackbar_.slideInterpolator);
                    animator.setDuration(snackbar_.slideDuration);
                    animator.addListener(
                        new SnackbarAnimatorListener(snackbar_, event_, 2));
                    // Kind 3 falls into the translation branch of SnackbarUpdateListener.
                    animator.addUpdateListener(
                        new SnackbarUpdateListener(snackbar_, 3, (byte) 0));
                    animator.start();
                  }
                  // We return true so that the dispatcher can assume the message was handled.
                  return true;
        }
        return false;
    }
}
