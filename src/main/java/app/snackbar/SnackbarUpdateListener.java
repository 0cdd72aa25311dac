package app.snackbar;

import android.animation.ValueAnimator;

/**
 * Update listener of {@link BaseSnackbar}: kind 0 sets the alpha, kind 1 the scale and any other
 * kind the vertical translation of the bar.
 */
public final class SnackbarUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Kinds 0 and 1 expect Float values, as from ofFloat. Kind 2 and any other kind expect Integer
     * values, as from setIntValues.
     */
    public final int kind;

    public final BaseSnackbar snackbar;

    /**
     * The marker argument only tells this constructor apart and is not stored.
     */
    public SnackbarUpdateListener(final BaseSnackbar snackbar, final int kind, final byte marker) {
        this.kind = kind;
        this.snackbar = snackbar;
    }

    // Always a translation update; the value argument is not used.
    public SnackbarUpdateListener(final BaseSnackbar snackbar, final int value) {
        this.kind = 2;
        this.snackbar = snackbar;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {
        final BaseSnackbar snackbar = this.snackbar;
        switch (this.kind) {
            case 0:
                snackbar.view.setAlpha((Float) animator.getAnimatedValue());
            break;

            case 1:
                // The same value scales both axes, so the bar grows from its pivot without
                // distortion.
                final float scaleValue = (Float) animator.getAnimatedValue();
                snackbar.view.setScaleX(scaleValue);
                snackbar.view.setScaleY(scaleValue);
            break;

            case 2:
                final int translationY = (Integer) animator.getAnimatedValue();
                snackbar.view.setTranslationY(translationY);
                break;

            default:
                final int animatedValue = (Integer) animator.getAnimatedValue();
                snackbar.view.setTranslationY(animatedValue);
                break;
        }
    }
}
