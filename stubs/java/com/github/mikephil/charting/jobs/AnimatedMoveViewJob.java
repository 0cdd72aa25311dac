// Small stand-in for MPAndroidChart's AnimatedMoveViewJob (the library is not served here), written
// for this app: a pooled job that moves the view from the origin values to the target values.
package com.github.mikephil.charting.jobs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.github.mikephil.charting.utils.ObjectPool;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Run on the chart's thread, it plays the animator (the caller sets its duration). With the
 * stand-in's fixed scale the whole ranges are always in view, so there is no view port to move:
 * when the animation ends the chart is redrawn and the job goes back to the pool.
 */
public class AnimatedMoveViewJob extends ObjectPool.Poolable implements Runnable {

    public static final ObjectPool<AnimatedMoveViewJob> pool =
            ObjectPool.create(4, new AnimatedMoveViewJob());

    public ViewPortHandler mViewPortHandler;
    public float xValue;
    public float yValue;
    public Transformer mTrans;
    public View view;
    public float xOrigin;
    public float yOrigin;
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public AnimatedMoveViewJob() {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.invalidate();
                view = null;
                pool.recycle(AnimatedMoveViewJob.this);
            }
        });
    }

    @Override
    public void run() {
        animator.start();
    }

    @Override
    protected ObjectPool.Poolable instantiate() {
        return new AnimatedMoveViewJob();
    }
}
