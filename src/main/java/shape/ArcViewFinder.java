package shape;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public final class ArcViewFinder extends CornerTreatment {
    @Override
    public void getCornerPath(ShapePath display, float angle, float count, float index) {
        float i = 0f;
        float f2 = 90f;
        float f1 = 180f;
        display.reset(0f, index*count, f1, f2);
        // sin 90° is 1 and sin 0° is 0, so index 2, count 5 draws to (10, 0).
        float v90 = (float) (Math.sin(Math.toRadians(f2)) * index * count);
        float v0 = (float) (Math.sin(Math.toRadians(i)) * index * count);
        display.lineTo(v90, v0);
    }
}
