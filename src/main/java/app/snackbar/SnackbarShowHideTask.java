/*
 * Runs one of three steps for a BaseTransientBottomBar, chosen by kind. Kind 0 compares the gap
 * below the bar with the library's gesture inset and enlarges the bottom margin if the gap is
 * smaller. Kind 1 hides the bar. Any other kind makes the attached view visible and animates it
 * in. It uses a fade plus scale for animation mode 1 and otherwise a slide up from below the
 * screen edge. The animators' SnackbarUpdateListener and SnackbarAnimatorListener apply each frame
 * and call onViewShown at the end.
 */
package app.snackbar;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import util.LibraryAccess;

/**
 * Task of {@link BaseTransientBottomBar}: kind 0 applies the gesture inset, kind 1 hides the bar and any
 * other kind animates it in.
 */
public final class SnackbarShowHideTask implements Runnable {

  public final int kind;

  public final BaseTransientBottomBar<?> snackbar;

  public SnackbarShowHideTask(final BaseTransientBottomBar<?> snackbar, final int kind) {
    this.kind = kind;
    this.snackbar = snackbar;
  }

  @Override
  public final void run() {
    final BaseTransientBottomBar<?> snackbar = this.snackbar;
    switch (this.kind) {
      case 0:
        // Without a view or a context no window height can be read, so the inset step does
        // nothing.
        if (snackbar.getView() != null && snackbar.getContext() != null) {
                // Height of the window, to find how far the bottom of the bar sits above it.
                WindowManager windowManager =
                    (WindowManager) snackbar.getContext().getSystemService(Context.WINDOW_SERVICE);
                Rect bounds;
                // From API 30 the current window bounds are used; older versions use the real size
                // of the default display, placed at 0,0 so height equals size.y.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                  bounds = windowManager.getCurrentWindowMetrics().getBounds();
                } else {
                  Display display = windowManager.getDefaultDisplay();
                  Point size = new Point();
                  display.getRealSize(size);
                  bounds = new Rect();
                  bounds.right = size.x;
                  bounds.bottom = size.y;
                }
                int displayHeight = bounds.height();
                int[] snackbarLocation = new int[2];
                snackbar.getView().getLocationInWindow(snackbarLocation);
                // Gap between the bar's bottom and the window's bottom, with translationY added
                // back. Example: window height 2400, view height 150 at y 2200, translation 0:
                // 2400 − 2350 = 50.
                int bottomOffset = displayHeight
                    - (snackbar.getView().getHeight() + snackbarLocation[1])
                    + (int) snackbar.getView().getTranslationY();
                int gestureInset = (int) LibraryAccess.get(snackbar, "extraBottomMarginGestureInset");
                // Example: with a gap of 50 and an inset of 80 the bar may overlap, and the margin
                // grows by 30.
                boolean mayOverlapWithSystemDecors = bottomOffset < gestureInset;

                if (mayOverlapWithSystemDecors) {
                  ViewGroup.LayoutParams lp = snackbar.getView().getLayoutParams();

                  if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
                    Log.w(
                        BaseTransientBottomBar.class.getSimpleName(),
                        "Unable to apply gesture inset because layout params are not MarginLayoutParams");
                    // Leaves appliedBottomMarginGestureInset unchanged and applies no margin.
                    break;
                  }

                  // Raise the bottom margin by the missing part of the gesture inset.
                  LibraryAccess.set(snackbar, "appliedBottomMarginGestureInset", gestureInset);
                  ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
                  marginLp.bottomMargin =
                      marginLp.bottomMargin + (gestureInset - bottomOffset);
                  snackbar.getView().requestLayout();
                } else {
                  // With enough room the inset is still recorded as applied, but no margin
                  // changes.
                  LibraryAccess.set(snackbar, "appliedBottomMarginGestureInset", gestureInset);
                }
              }
        break;
      case 1:
        // Event 3 is a manual dismissal.
        LibraryAccess.call(snackbar, "onViewHidden", 3);
        break;
      // Show animation for any kind other than 0 and 1.
      default:
        final View view = snackbar.getView();
    if (view == null) {
      return;
    }
    ViewParent parent = view.getParent();
    View localView = snackbar.getView();
    // Visibility is set only while attached; the show handler left an attached view INVISIBLE.
    if (parent != null) {
      localView.setVisibility(View.VISIBLE);
    }

    // Mode 1 runs alpha 0 to 1 and scale 0.8 to 1 together over the fade-in duration.
    if (snackbar.getAnimationMode() == 1) {
      ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
      alphaAnimator.setInterpolator((TimeInterpolator) LibraryAccess.get(snackbar, "animationFadeInterpolator"));
      alphaAnimator.addUpdateListener(new SnackbarUpdateListener(
          snackbar, 0, (byte) 0));
      ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8f, 1);
      scaleAnimator.setInterpolator((TimeInterpolator) LibraryAccess.get(snackbar, "animationScaleInterpolator"));
      scaleAnimator.addUpdateListener(new SnackbarUpdateListener(
          snackbar, 1, (byte) 0));
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(alphaAnimator, scaleAnimator);

      animatorSet.setDuration((int) LibraryAccess.get(snackbar, "animationFadeInDuration"));
      // Kind 3 calls onViewShown when the set ends.
      animatorSet.addListener(new SnackbarAnimatorListener(
          snackbar, 3));
      animatorSet.start();
      return;
    }

    // Start offset is height plus bottom margin, so the bar begins fully below its resting place.
    int translationYBottom = localView.getHeight();

    ViewGroup.LayoutParams lp = localView.getLayoutParams();
    if (lp instanceof ViewGroup.MarginLayoutParams) {
      translationYBottom += ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
    }

    // Translation is set before the animator starts so the first frame does not draw the bar at
    // its final position.
    localView.setTranslationY(translationYBottom);

    ValueAnimator animator = new ValueAnimator();
    animator.setIntValues(translationYBottom, 0);
    animator.setInterpolator((TimeInterpolator) LibraryAccess.get(snackbar, "animationSlideInterpolator"));
    animator.setDuration((int) LibraryAccess.get(snackbar, "animationSlideDuration"));
    // Listener kind 1 fades the message and action views in during the slide and calls onViewShown
    // at its end.
    animator.addListener(
        new SnackbarAnimatorListener(
            snackbar, 1));
    // The two-int constructor always yields update kind 2, which applies the animated integer as
    // translationY.
    animator.addUpdateListener(new SnackbarUpdateListener(
        snackbar, translationYBottom));
    animator.start();
    break;
        }
    }
}
