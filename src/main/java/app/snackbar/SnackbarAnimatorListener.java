package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;

import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * Animator listener of {@link BaseSnackbar}: kinds 0 and 2 end in {@code onHidden}, kinds 1 and 3
 * in {@code onShown}; kinds 1 and 2 also fade the content in or out when they start.
 */
public final class SnackbarAnimatorListener extends AnimatorListenerAdapter {

    /**
     * In onAnimationEnd, 0 and 2 call onHidden and every other kind calls onShown. Only kinds 1
     * and 2 act in onAnimationStart.
     */
    public final int kind;

    public final BaseSnackbar snackbar;

    // The event argument is not used.
    public SnackbarAnimatorListener(final BaseSnackbar snackbar, final int event, final int kind) {
        this.kind = kind;
        this.snackbar = snackbar;
    }

    public SnackbarAnimatorListener(final BaseSnackbar snackbar, final int kind) {
        this.kind = kind;
        this.snackbar = snackbar;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        switch (this.kind) {
            case 0:
                snackbar.onHidden();
            break;

            case 1:
                snackbar.onShown();
            break;

            case 2:
                snackbar.onHidden();
            break;

            default:
                snackbar.onShown();
                break;
        }
    }

    /**
     * Requires snackbar.contentCallback to be a SnackbarContentLayout for kinds 1 and 2.
     */
    @Override
    public void onAnimationStart(final Animator animator) {
switch (this.kind) {
            case 1: {
                final BaseSnackbar snackbar = this.snackbar;
                final int slideDuration = snackbar.slideDuration;
                final int fadeInDuration = snackbar.fadeInDuration;
                final SnackbarContentLayout layout = (SnackbarContentLayout) snackbar.contentCallback;
                layout.f.setAlpha(0.0F);
                final long duration = fadeInDuration;
                final TimeInterpolator interpolator = layout.h;
                // The fade-in is delayed so that it ends with the slide. A 250 ms slide and a 150
                // ms fade start the fade at 100 ms.
                final long delay = slideDuration - fadeInDuration;
                layout.f.animate().alpha(1.0F).setDuration(duration).setInterpolator(interpolator).setStartDelay(delay).start();
                // The view g is faded only while visible, so a hidden one is not made visible by
                // the alpha change.
                if (layout.g.getVisibility() == View.VISIBLE) {
                    layout.g.setAlpha(0.0F);
                    layout.g.animate().alpha(1.0F).setDuration(duration).setInterpolator(interpolator).setStartDelay(delay).start();
                }
                break;
            }
                            case 2: {
                final BaseSnackbar snackbar = this.snackbar;
                final int fadeOutDuration = snackbar.fadeOutDuration;
                final SnackbarContentLayout layout = (SnackbarContentLayout) snackbar.contentCallback;
                layout.f.setAlpha(1.0F);
                final long duration = fadeOutDuration;
                final TimeInterpolator interpolator = layout.h;
                // The fade-out starts at once and runs over fadeOutDuration, alongside the slide
                // out.
                final long delay = 0;
                layout.f.animate().alpha(0.0F).setDuration(duration).setInterpolator(interpolator).setStartDelay(delay).start();
                if (layout.g.getVisibility() == View.VISIBLE) {
                    layout.g.setAlpha(1.0F);
                    layout.g.animate().alpha(0.0F).setDuration(duration).setInterpolator(interpolator).setStartDelay(delay).start();
                }
                break;
            }
                            default:
                super.onAnimationStart(animator);
                break;
                            }
    }
}
