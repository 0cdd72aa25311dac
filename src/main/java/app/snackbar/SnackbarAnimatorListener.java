package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import util.LibraryAccess;

/**
 * Animator listener of {@link BaseTransientBottomBar}: kinds 0 and 2 end in {@code onViewHidden},
 * kinds 1 and 3 in {@code onViewShown}; kinds 1 and 2 also fade the content in or out when they start.
 */
public final class SnackbarAnimatorListener extends AnimatorListenerAdapter {

    /**
     * In onAnimationEnd, 0 and 2 call onViewHidden and every other kind calls onViewShown. Only
     * kinds 1 and 2 act in onAnimationStart.
     */
    public final int kind;

    // The dismiss event handed to onViewHidden; the two-argument constructor (kinds 1 and 3) has none.
    public final int event;

    public final BaseTransientBottomBar<?> snackbar;

    public SnackbarAnimatorListener(
            final BaseTransientBottomBar<?> snackbar, final int event, final int kind) {
        this.kind = kind;
        this.event = event;
        this.snackbar = snackbar;
    }

    public SnackbarAnimatorListener(final BaseTransientBottomBar<?> snackbar, final int kind) {
        this.kind = kind;
        this.event = 0;
        this.snackbar = snackbar;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        switch (this.kind) {
            case 0:
                LibraryAccess.call(snackbar, "onViewHidden", event);
            break;

            case 1:
                LibraryAccess.call(snackbar, "onViewShown");
            break;

            case 2:
                LibraryAccess.call(snackbar, "onViewHidden", event);
            break;

            default:
                LibraryAccess.call(snackbar, "onViewShown");
                break;
        }
    }

    /**
     * Requires snackbar.contentViewCallback to be a SnackbarContentLayout for kinds 1 and 2.
     */
    @Override
    public void onAnimationStart(final Animator animator) {
switch (this.kind) {
            case 1: {
                final BaseTransientBottomBar<?> snackbar = this.snackbar;
                final int slideDuration = (int) LibraryAccess.get(snackbar, "animationSlideDuration");
                final int fadeInDuration = (int) LibraryAccess.get(snackbar, "animationFadeInDuration");
                final SnackbarContentLayout layout = (SnackbarContentLayout) LibraryAccess.get(snackbar, "contentViewCallback");
                layout.getMessageView().setAlpha(0.0F);
                final long duration = fadeInDuration;
                final TimeInterpolator interpolator = (TimeInterpolator) LibraryAccess.get(layout, "contentInterpolator");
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
                final int fadeOutDuration = (int) LibraryAccess.get(snackbar, "animationFadeOutDuration");
                final SnackbarContentLayout layout = (SnackbarContentLayout) LibraryAccess.get(snackbar, "contentViewCallback");
                layout.getMessageView().setAlpha(1.0F);
                final long duration = fadeOutDuration;
                final TimeInterpolator interpolator = (TimeInterpolator) LibraryAccess.get(layout, "contentInterpolator");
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
