package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.R;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * Animator listener of {@link BaseTransientBottomBar}: kinds 1 and 2 fade the content in or out
 * when they start; the end calls (onViewHidden, onViewShown) are package-private in Material.
 */
public final class SnackbarAnimatorListener extends AnimatorListenerAdapter {

    /**
     * In onAnimationEnd, 0 and 2 stand for onViewHidden and every other kind for onViewShown. Only
     * kinds 1 and 2 act in onAnimationStart.
     */
    public final int kind;

    public final BaseTransientBottomBar<?> snackbar;

    // The event argument is not used.
    public SnackbarAnimatorListener(
            final BaseTransientBottomBar<?> snackbar, final int event, final int kind) {
        this.kind = kind;
        this.snackbar = snackbar;
    }

    public SnackbarAnimatorListener(final BaseTransientBottomBar<?> snackbar, final int kind) {
        this.kind = kind;
        this.snackbar = snackbar;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        switch (this.kind) {
            case 0:
                // onViewHidden(int) is package-private in Material.
            break;

            case 1:
                // onViewShown() is package-private in Material.
            break;

            case 2:
                // onViewHidden(int) is package-private in Material.
            break;

            default:
                // onViewShown() is package-private in Material.
                break;
        }
    }

    /**
     * Requires the bar's first child to be a SnackbarContentLayout for kinds 1 and 2.
     */
    @Override
    public void onAnimationStart(final Animator animator) {
switch (this.kind) {
            case 1: {
                final BaseTransientBottomBar<?> snackbar = this.snackbar;
                final int slideDuration = MotionUtils.resolveThemeDuration(
                        snackbar.getContext(), R.attr.motionDurationLong2, 250);
                final int fadeInDuration = MotionUtils.resolveThemeDuration(
                        snackbar.getContext(), R.attr.motionDurationLong2, 150);
                final SnackbarContentLayout layout =
                        (SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0);
                layout.getMessageView().setAlpha(0.0F);
                final long duration = fadeInDuration;
                final TimeInterpolator interpolator = MotionUtils.resolveThemeInterpolator(
                        layout.getContext(), R.attr.motionEasingEmphasizedInterpolator,
                        AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
                // The fade-in is delayed so that it ends with the slide. A 250 ms slide and a 150
                // ms fade start the fade at 100 ms.
                final long delay = slideDuration - fadeInDuration;
                layout.getMessageView().animate().alpha(1.0F).setDuration(duration).setInterpolator(interpolator).setStartDelay(delay).start();
                // The action view fades only while visible, so a hidden one is not made visible by
                // the alpha change.
                if (layout.getActionView().getVisibility() == View.VISIBLE) {
                    layout.getActionView().setAlpha(0.0F);
                    layout.getActionView().animate().alpha(1.0F).setDuration(duration).setInterpolator(interpolator).setStartDelay(delay).start();
                }
                break;
            }
                            case 2: {
                final BaseTransientBottomBar<?> snackbar = this.snackbar;
                final int fadeOutDuration = MotionUtils.resolveThemeDuration(
                        snackbar.getContext(), R.attr.motionDurationMedium1, 75);
                final SnackbarContentLayout layout =
                        (SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0);
                layout.getMessageView().setAlpha(1.0F);
                final long duration = fadeOutDuration;
                final TimeInterpolator interpolator = MotionUtils.resolveThemeInterpolator(
                        layout.getContext(), R.attr.motionEasingEmphasizedInterpolator,
                        AnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
                // The fade-out starts at once and runs over fadeOutDuration, alongside the slide
                // out.
                final long delay = 0;
                layout.getMessageView().animate().alpha(0.0F).setDuration(duration).setInterpolator(interpolator).setStartDelay(delay).start();
                if (layout.getActionView().getVisibility() == View.VISIBLE) {
                    layout.getActionView().setAlpha(1.0F);
                    layout.getActionView().animate().alpha(0.0F).setDuration(duration).setInterpolator(interpolator).setStartDelay(delay).start();
                }
                break;
            }
                            default:
                super.onAnimationStart(animator);
                break;
                            }
    }
}
