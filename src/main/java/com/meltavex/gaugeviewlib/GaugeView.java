/*
 * Draws a half-circle gauge whose scale runs from 0 on the left, over the top, to maxValue on the
 * right: a translucent band for each range, a thin scale arc with ticks and labels, a units line
 * under the pivot, and a needle with a round spot. Each setter stores its setting and calls
 * invalidate, so nothing changes on screen until the next onDraw. angleOf is the one
 * value-to-angle mapping that range arcs, ticks and needle share. onMeasure asks for a height of
 * 0.625 times the width, the 2 by 1.25 radius box that onDraw lays out.
 */
package com.meltavex.gaugeviewlib;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import gauge.GaugeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * A half-circle gauge: a scale from 0 to a maximum with coloured ranges, major and minor ticks,
 * labels, a units line and a needle pointing at the value.
 */
public class GaugeView extends View {

    /** Turns a scale value at a major tick into its label. */
    public interface LabelConverter {
        /**
         * Called for every major tick on every draw, with the tick's scale value and the current
         * maxValue; the returned string is drawn centred at the label position.
         */
        String getLabelFor(double value, double maxValue);
    }

    /** Top of the scale. */
    public double maxValue = 100;

    /**
     * Needle position; setValue keeps it between 0 and the maxValue of that moment, and
     * setMaxValue leaves it unchanged.
     */
    private double value = 0;

    /**
     * With the defaults (maximum 100, step 20, one minor tick) labels appear at 0, 20, 40, 60, 80
     * and 100.
     */
    private double majorTickStep = 20;

    private int minorTicks = 1;

    /** Coloured ranges; call invalidate after changing them. */
    public final List<GaugeRange> ranges = new ArrayList<>();

    private int defaultColor = Color.GRAY;

    private int needleColor = Color.RED;

    /**
     * onDraw turns it into alpha 255 * fillRanges / 100 with integer division, so 100 gives 255
     * and 50 gives 127.
     */
    private int fillRanges = 100;

    private boolean spotMaskBlur = true;

    private String unitsText = "";

    private LabelConverter labelConverter;

    /**
     * Shared by band, scale, ticks, needle and spot; onDraw resets style, cap and mask filter
     * first because the previous draw left it filled, round-capped and possibly blurred.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Centre alignment, set in the constructor, makes each x coordinate the middle of the text.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF oval = new RectF();

    public GaugeView(Context context) {
        this(context, null);
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Colour of the scale, ticks, labels and units text. */
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        invalidate();
    }

    public void setNeedleColor(int needleColor) {
        this.needleColor = needleColor;
        invalidate();
    }

    /** Opacity of the coloured ranges, in percent. */
    public void setFillRanges(int fillRanges) {
        this.fillRanges = fillRanges;
        invalidate();
    }

    public void setMaxValue(double maxValue) {
        // angleOf and the tick count divide by this value, so a positive value is expected.
        this.maxValue = maxValue;
        invalidate();
    }

    /** Distance between two labelled ticks. */
    public void setMajorTickStep(double majorTickStep) {
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    /** Number of unlabelled ticks between two major ticks. */
    public void setMinorTicks(int minorTicks) {
        this.minorTicks = minorTicks;
        invalidate();
    }

    /** Whether the needle's centre spot is drawn blurred. */
    public void setSpotMaskBlur(boolean spotMaskBlur) {
        this.spotMaskBlur = spotMaskBlur;
        invalidate();
    }

    public void setUnitsText(String unitsText) {
        this.unitsText = unitsText;
        invalidate();
    }

    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    public double getValue() {
        return value;
    }

    /** Moves the needle at once. A value above the maximum shows as the maximum. */
    public void setValue(double value) {
        // Negative values throw; larger ones are clamped, so with maxValue 100 a call with 150
        // stores 100.
        if (value < 0) {
            throw new IllegalArgumentException("Negative value specified as a value.");
        }
        this.value = Math.min(value, maxValue);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A 400 px width asks for 250 px, which resolveSize then fits to the height spec.
        int height = Math.round(width * 0.625f);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /** Angle in degrees (clockwise from 3 o'clock) of a scale value: 0 left, maximum right. */
    private float angleOf(double scaleValue) {
        // Canvas angles run clockwise because y grows downward, so 0 maps to 180 (9 o'clock),
        // maxValue / 2 to 270 (straight up) and maxValue to 360; with maximum 100, value 25 gives
        // 225.
        return (float) (180 + 180 * scaleValue / maxValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The drawing needs 2r of width and 1.25r of height (r above the pivot, 0.25r below), so r
        // is the largest size fitting both; a 400 by 200 content area gives min(200, 160) = 160.
        float radius = Math.min(width / 2f, height / 1.25f);
        float cx = getPaddingLeft() + width / 2f;
        if (radius <= 0) {
            return;
        }
        // Centres the 1.25r block vertically, then steps down r to the pivot; with height 200 and
        // r 160 the gap is 0 and cy is the top padding plus 160.
        float cy = getPaddingTop() + (height - 1.25f * radius) / 2f + radius;
        float density = getResources().getDisplayMetrics().density;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setMaskFilter(null);

        // Coloured ranges as a band along the rim.
        float band = 0.12f * radius;
        // A stroke is centred on its path, so the band's outer edge lands on radius and its inner
        // edge at radius - band.
        float bandRadius = radius - band / 2f;
        oval.set(cx - bandRadius, cy - bandRadius, cx + bandRadius, cy + bandRadius);
        paint.setStrokeWidth(band);
        for (GaugeRange range : ranges) {
            paint.setColor(range.color);
            // setColor also sets alpha from the colour, so the alpha is applied after it and
            // replaces the range colour's own.
            paint.setAlpha(255 * fillRanges / 100);
            float startAngle = angleOf(range.start);
            // A range 20 to 40 on maximum 100 starts at 216 and sweeps 36 degrees.
            canvas.drawArc(oval, startAngle, angleOf(range.end) - startAngle, false, paint);
        }

        // Scale arc, ticks and labels.
        float scaleRadius = radius - band;
        oval.set(cx - scaleRadius, cy - scaleRadius, cx + scaleRadius, cy + scaleRadius);
        paint.setColor(defaultColor);
        // This 2 dp width also applies to the ticks drawn below with the same paint.
        paint.setStrokeWidth(2 * density);
        canvas.drawArc(oval, 180, 180, false, paint);

        textPaint.setColor(defaultColor);
        textPaint.setTextSize(0.11f * radius);
        // The midpoint of ascent (negative) and descent; subtracting it moves the baseline down so
        // text centres on the point, e.g. ascent -10 and descent 3 drop it 3.5.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;
        double minorStep = majorTickStep / (minorTicks + 1);
        // Ticks run to the last multiple of minorStep not above maxValue; the 1e-9 keeps a tick at
        // maxValue when the division lands just under a whole number. Maximum 95, step 20, one
        // minor tick gives minorStep 10 and steps 9, so the last tick is 90.
        int steps = (int) Math.floor(maxValue / minorStep + 1e-9);
        for (int i = 0; i <= steps; i++) {
            double tick = i * minorStep;
            // Counting from 0, every (minorTicks + 1)th tick is major, so the tick at 0 is always
            // labelled.
            boolean major = i % (minorTicks + 1) == 0;
            double angle = Math.toRadians(angleOf(tick));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float inner = scaleRadius - (major ? 0.12f : 0.06f) * radius;
            canvas.drawLine(cx + cos * scaleRadius, cy + sin * scaleRadius,
                cx + cos * inner, cy + sin * inner, paint);
            if (major) {
                // Without a converter the label is the tick rounded to a whole number, so 12.5
                // shows as 13.
                String label = labelConverter != null
                    ? labelConverter.getLabelFor(tick, maxValue)
                    : String.valueOf(Math.round(tick));
                // Labels sit 0.24r inside the scale arc, twice the major tick length.
                float labelRadius = scaleRadius - 0.24f * radius;
                canvas.drawText(label, cx + cos * labelRadius, cy + sin * labelRadius - textOffset,
                    textPaint);
            }
        }

        // Centred on the pivot's x, 0.2r below it, inside the 0.25r strip the layout reserves
        // there.
        canvas.drawText(unitsText, cx, cy + 0.2f * radius - textOffset, textPaint);

        // Needle and its centre spot.
        double needle = Math.toRadians(angleOf(value));
        float needleLength = scaleRadius - 0.04f * radius;
        paint.setColor(needleColor);
        paint.setStrokeWidth(0.025f * radius);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * needleLength,
            cy + (float) Math.sin(needle) * needleLength, paint);

        paint.setStyle(Paint.Style.FILL);
        if (spotMaskBlur) {
            // The blur radius 0.03r softens the edge of the 0.07r spot.
            paint.setMaskFilter(new BlurMaskFilter(0.03f * radius, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawCircle(cx, cy, 0.07f * radius, paint);
        // Cleared so the blur does not stay on paint between draws.
        paint.setMaskFilter(null);
    }
}
