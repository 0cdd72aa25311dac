package gauge;

/** A coloured stretch of a GaugeView scale, from start to end in scale units. */
public class GaugeRange {

    public int color;

    public double start;

    public double end;

    public GaugeRange(int color, double start, double end) {
        this.color = color;
        this.start = start;
        this.end = end;
    }
}
