package gauge;

import android.animation.TypeEvaluator;

/** Animates a Double value in a straight line from the start value to the end value. */
public class DoubleEvaluator implements TypeEvaluator<Double> {

    @Override
    public Double evaluate(float fraction, Double startValue, Double endValue) {
        return startValue + fraction * (endValue - startValue);
    }
}
