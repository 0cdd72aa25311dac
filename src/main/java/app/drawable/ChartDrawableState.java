/*
 * Drawable constant state that holds a MaterialShapeDrawable and a mutated flag, and creates
 * ripple drawables from the held shape's appearance model.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.google.android.material.ripple.RippleDrawableCompat;
import com.google.android.material.shape.MaterialShapeDrawable;

public final class ChartDrawableState extends Drawable.ConstantState
{
    public MaterialShapeDrawable drawable;
    public boolean mutated;

    @Override
    public final int getChangingConfigurations()
    {
        return 0;
    }

    @Override
    public final Drawable newDrawable()
    {
        // its state constructor is private: rebuild from the shape
        return new RippleDrawableCompat(this.drawable.getShapeAppearanceModel());
    }

    public ChartDrawableState(ChartDrawableState state)
    {
        // Needs state.drawable to be non-null and to have a constant state; the copy holds a newly
        // created shape drawable rather than the source's instance.
        this.drawable = (MaterialShapeDrawable)state.drawable.getConstantState().newDrawable();
        this.mutated = state.mutated;
    }

    public ChartDrawableState()
    {
    }
}
