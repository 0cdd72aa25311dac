/*
 * Applies each frame of a bar animator to the bar's view as alpha, uniform scale or vertical
 * translation, chosen by kind. The animator's value type must match the kind: floats for alpha and
 * scale, integers for translation.
 */
package app.snackbar;

import android.animation.ValueAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Update listener of {@link BaseTransientBottomBar}: kind 0 sets the alpha, kind 1 the scale and any other
 * kind the vertical translation of the bar.
 */
public final class SnackbarUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;

    public final BaseTransientBottomBar<?> snackbar;

    public SnackbarUpdateListener(
            final BaseTransientBottomBar<?> snackbar, final int kind, final byte marker) {
        this.kind = kind;
        this.snackbar = snackbar;
    }

    // Always a translation update; the value argument is not used.
    public SnackbarUpdateListener(final BaseTransientBottomBar<?> snackbar, final int value) {
        this.kind = 2;
        this.snackbar = snackbar;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {
        final BaseTransientBottomBar<?> snackbar = this.snackbar;
        switch (this.kind) {
            case 0:
                // The cast to Float needs an animator built with float values such as
                // ValueAnimator.ofFloat.
                snackbar.getView().setAlpha((Float) animator.getAnimatedValue());
            break;

            case 1:
                final float scaleValue = (Float) animator.getAnimatedValue();
                snackbar.getView().setScaleX(scaleValue);
                snackbar.getView().setScaleY(scaleValue);
            break;

            case 2:
                // The cast to Integer needs an animator built with setIntValues or ofInt.
                final int translationY = (Integer) animator.getAnimatedValue();
                snackbar.getView().setTranslationY(translationY);
                break;

            default:
                final int animatedValue = (Integer) animator.getAnimatedValue();
                snackbar.getView().setTranslationY(animatedValue);
                break;
        }
    }
}
