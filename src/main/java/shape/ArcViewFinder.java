/*
 * Draws a Material shape corner as a straight line rather than a curve, from (0, r·i) on one edge
 * to (r·i, 0) on the other, where r is the radius and i the interpolation; at interpolation 0 both
 * points fall at the origin, so the corner vanishes.
 */
package shape;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public final class ArcViewFinder extends CornerTreatment {
    @Override
    public void getCornerPath(ShapePath shapePath, float angle, float interpolation, float radius) {
        float yAngle = 0f;
        float sweepAngle = 90f;
        float startAngle = 180f;
        // The start angle of 180 and the sweep of 90 set the angles that the path records for this
        // segment, and the path starts on the y axis.
        shapePath.reset(0f, radius*interpolation, startAngle, sweepAngle);
        // sin 90° is 1 and sin 0° is 0, so radius 2, interpolation 5 draws to (10, 0).
        float endX = (float) (Math.sin(Math.toRadians(sweepAngle)) * radius * interpolation);
        float endY = (float) (Math.sin(Math.toRadians(yAngle)) * radius * interpolation);
        shapePath.lineTo(endX, endY);
    }
}
