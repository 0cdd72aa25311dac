package anim;

import android.animation.ValueAnimator;

import com.meltavex.gaugeviewlib.GaugeView;

/**
 * Moves a GaugeView's needle to each animated Double value. kind 1 (the needle value) is the only
 * kind there is.
 */
public class GaugeUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;

    public final GaugeView gauge;

    public GaugeUpdateListener(int kind, GaugeView gauge) {
        this.kind = kind;
        this.gauge = gauge;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // setValue redraws the gauge.
        gauge.setValue((Double) animation.getAnimatedValue());
    }
}
