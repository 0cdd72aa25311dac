/*
 * Wraps another CornerSize and adds a fixed offset to the size it computes, never returning less
 * than zero. Nested offsets are merged into one when the object is built, so equals and hashCode
 * compare a single base and a total offset.
 */
package shape;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

/** Offset from another dimension */
public final class OffsetDimension implements CornerSize {
    public final CornerSize base;

    public final float offset;

    public OffsetDimension(float offset, CornerSize base) {
        // Flattens any chain of offsets: new OffsetDimension(2, new OffsetDimension(3, b)) ends
        // with base b and offset 5.
        while (base instanceof OffsetDimension) {
            offset += ((OffsetDimension) base).offset;
            base = ((OffsetDimension) base).base;
        }
        this.base = base;
        this.offset = offset;
    }

    @Override
    public float getCornerSize(RectF box) {
        // A base size of 4 with an offset of -6 gives 0, not -2.
        return Math.max(0, base.getCornerSize(box) + offset);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OffsetDimension)) {
            return false;
        }
        OffsetDimension that = (OffsetDimension) o;
        return base.equals(that.base) && offset == that.offset;
    }

    @Override
    public int hashCode() {
        // The float offset is boxed as a Float, so it is hashed the same way that Float hashes its
        // value.
        return Arrays.hashCode(new Object[] {base, offset});
    }
}
