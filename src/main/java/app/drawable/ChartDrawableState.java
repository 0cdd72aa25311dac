package app.drawable;

import android.graphics.drawable.Drawable;

import y1.g_2;

public final class ChartDrawableState extends Drawable.ConstantState
{
    public g_2 drawable;
    public boolean mutated;

    @Override
    public final int getChangingConfigurations()
    {
        return 0;
    }

    @Override
    public final Drawable newDrawable()
    {
        return new ChartDrawableWrapper(new ChartDrawableState(this));
    }

    /**
     * Gives the copy its own drawable from newDrawable() rather than sharing the instance.
     * state.drawable must be non-null.
     */
    public ChartDrawableState(ChartDrawableState state)
    {
        this.drawable = (g_2)state.drawable.f.newDrawable();
        this.mutated = state.mutated;
    }

    public ChartDrawableState()
    {
    }
}
