package app.snackbar;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.google.android.material.R;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;

import java.util.List;

/**
 * Handles the dismiss (1) message posted for a {@link BaseTransientBottomBar}; show (0) is only
 * consumed.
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
                // showView() and the rest of the show path are package-private in Material.
                return true;

            case 1:
                final BaseTransientBottomBar<?> snackbar_ = (BaseTransientBottomBar<?>) message.obj;            
                  // Passed on to the listener, which ignores it.
                  final int event_ = message.arg1;

                  final AccessibilityManager accessibilityManager_ = (AccessibilityManager)
                      snackbar_.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                  if (accessibilityManager_ != null) {
                    final List<AccessibilityServiceInfo> serviceList =
                        accessibilityManager_.getEnabledAccessibilityServiceList(
                            AccessibilityServiceInfo.FEEDBACK_SPOKEN);
                    // Without animation when the list is unavailable or a spoken-feedback service is on.
                    if (serviceList == null || !serviceList.isEmpty()) {
                      // onViewHidden(int) is package-private in Material.
                      return true;
                    }
                  }

                  final View view_ = snackbar_.getView();
                  if (view_.getVisibility() != View.VISIBLE) {
                    // onViewHidden(int) is package-private in Material.
                  } else {
                    // Mode 1 fades out the whole bar. The other modes slide it down.
                    if (snackbar_.getAnimationMode() == 1) {
                      final ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
                      fadeOutAnimator.setInterpolator(MotionUtils.resolveThemeInterpolator(snackbar_.getContext(),
                          R.attr.motionEasingEmphasizedInterpolator, AnimationUtils.LINEAR_INTERPOLATOR));
                      fadeOutAnimator.addUpdateListener(new SnackbarUpdateListener(snackbar_, 0, (byte) 0));
                      fadeOutAnimator.setDuration(MotionUtils.resolveThemeDuration(
                          snackbar_.getContext(), R.attr.motionDurationMedium1, 75));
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
                    animator.setInterpolator(MotionUtils.resolveThemeInterpolator(snackbar_.getContext(),
                        R.attr.motionEasingEmphasizedInterpolator, AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR));
                    animator.setDuration(MotionUtils.resolveThemeDuration(
                        snackbar_.getContext(), R.attr.motionDurationLong2, 250));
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
