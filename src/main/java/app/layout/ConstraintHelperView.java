/*
 * Serves as the base for constraint helpers that pass their own visibility and elevation on to the
 * views they reference. init sets two flags from layout attributes, and they decide which of the
 * two is passed on. onAttachedToWindow applies them once to each referenced view found in the
 * parent ConstraintLayout, and setVisibility and setElevation hand later changes to
 * applyLayoutFeatures. Subclasses supply the measuring step for a VirtualLayout.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.core.widgets.VirtualLayout;

public abstract class ConstraintHelperView extends androidx.constraintlayout.widget.ConstraintHelper
{
    /**
     * When true, referenced views take this helper's visibility on attach.
     */
    public boolean useVisibility;
    /**
     * When true, a positive elevation of this helper is added to each referenced view's
     * translationZ on attach.
     */
    public boolean useElevation;
    
    @Override
    public void init(final AttributeSet set) {
        super.init(set);
        if (set != null) {
            final TypedArray attributes = this.getContext().obtainStyledAttributes(set, AttrIds.helperAttributes);
            // getIndex reports only the attributes actually given in the layout, so a flag turns
            // on when its attribute is present and its value is never read.
            for (int indexCount = attributes.getIndexCount(), i = 0; i < indexCount; ++i) {
                final int index = attributes.getIndex(i);
                // positions within helperAttributes
                if (index == 6) {
                    this.useVisibility = true;
                }
                else if (index == 22) {
                    this.useElevation = true;
                }
            }
            // After recycle, the TypedArray returns to the framework pool and must not be touched
            // again.
            attributes.recycle();
        }
    }
    
    public abstract void onMeasure(final VirtualLayout layout, final int widthMeasureSpec, final int heightMeasureSpec);
    
    /**
     * Sends the constraint-set path through the same applyLayoutFeatures used by the two setters.
     */
    @Override
    public final void applyLayoutFeaturesInConstraintSet(final ConstraintLayout constraintLayout) {
        this.applyLayoutFeatures(constraintLayout);
    }
    
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.useVisibility || this.useElevation) {
            final ViewParent parent = this.getParent();
            if (parent instanceof ConstraintLayout) {
                final ConstraintLayout container = (ConstraintLayout)parent;
                final int visibility = this.getVisibility();
                final float elevation = this.getElevation();
                // propagate visibility and elevation to the referenced views
                for (int i = 0; i < super.mCount; ++i) {
                    final int id = super.mIds[i];
                    final View view = container.getViewById(id);
                    // An id with no matching view in the container is skipped.
                    if (view != null) {
                        if (this.useVisibility) {
                            view.setVisibility(visibility);
                        }
                        // The elevation is added rather than set, so each new attach adds it
                        // again, and a zero or negative elevation leaves translationZ unchanged.
                        if (this.useElevation && elevation > 0.0f) {
                            view.setTranslationZ(view.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void setElevation(final float elevation) {
        super.setElevation(elevation);
        // Without a ConstraintLayout parent, as while detached, the change is not handed to applyLayoutFeatures.
        final ViewParent parent = this.getParent();
        if (parent != null && parent instanceof ConstraintLayout) {
            this.applyLayoutFeatures((ConstraintLayout)parent);
        }
    }
    
    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        final ViewParent parent = this.getParent();
        if (parent != null && parent instanceof ConstraintLayout) {
            this.applyLayoutFeatures((ConstraintLayout)parent);
        }
    }
    
    public ConstraintHelperView(final Context context, final AttributeSet set) {
        super(context, set);
    }
}
