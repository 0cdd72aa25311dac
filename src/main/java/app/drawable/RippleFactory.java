/*
 * Builds a RippleDrawable whose content is a white oval inset on all four sides by
 * borderThickness. Its color comes from a theme attribute looked up by numeric ID, and it falls
 * back to transparent when the attribute or its color cannot be resolved.
 */
package app.drawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;

import com.google.android.material.resources.MaterialAttributes;

import androidx.core.content.ContextCompat;

public abstract class RippleFactory
{
    private static Drawable buildRipple(Context context, int borderThickness)
    {
        GradientDrawable shape = new GradientDrawable();
        // -1 is 0xFFFFFFFF, opaque white; shape 1 is GradientDrawable.OVAL.
        shape.setColor(-1);
        shape.setShape(1);

        InsetDrawable border = new InsetDrawable(shape, borderThickness, borderThickness, borderThickness, borderThickness);

        // 0 is fully transparent; this serves both as the starting color and as the fallback.
        ColorStateList baseColor = ColorStateList.valueOf(0);

        ColorStateList color = baseColor;
        TypedValue typedValue = MaterialAttributes.resolve(context, 2130968831);

        if (typedValue != null)
        {
            int resId = typedValue.resourceId;

            // A nonzero resourceId means the attribute points to a color resource, which may be a
            // selector; otherwise data holds a literal ARGB color.
            if (resId != 0)
            {
                color = ContextCompat.getColorStateList(context, resId);
            }
            else
            {
                int colorInt = typedValue.data;
                color = ColorStateList.valueOf(colorInt);
            }
        }

        // Covers the case where getColorStateList returns null for the resolved resource.
        if (color == null)
        {
            color = baseColor;
        }

        // With no mask layer, the ripple is masked against the inset oval content.
        return new RippleDrawable(color, null, border);
    }

    public static Drawable createRipple(Context context, int borderThickness)
    {
        return buildRipple(context, borderThickness);
    }
}
