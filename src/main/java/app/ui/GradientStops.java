package app.ui;

import java.util.List;

/**
 * Colors of a gradient with the position of each, 0 at its start and 1 at its end
 * (ColorValue.parseColorResource builds one from a <gradient> resource).
 */
public final class GradientStops {
    public final int[] colors;
    public final float[] positions;

    public GradientStops(List<Integer> colorList, List<Float> offsetList) {
        colors = new int[colorList.size()];
        positions = new float[colorList.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = colorList.get(i);
            positions[i] = offsetList.get(i);
        }
    }

    public GradientStops(int startColor, int endColor) {
        colors = new int[]{startColor, endColor};
        positions = new float[]{0f, 1f};
    }

    public GradientStops(int startColor, int centerColor, int endColor) {
        colors = new int[]{startColor, centerColor, endColor};
        positions = new float[]{0f, 0.5f, 1f};
    }
}
