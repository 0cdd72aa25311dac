package labels;

import com.meltavex.gaugeviewlib.GaugeView;

/**
 * Gauge labels by kind. Kind 1 shows the scale value as dBm (value - 90: 0 is -90 and 60 is -30);
 * any other kind shows the scale value itself.
 */
public class GaugeLabelConverter implements GaugeView.LabelConverter {

    public final int kind;

    public GaugeLabelConverter(int kind) {
        this.kind = kind;
    }

    @Override
    public String getLabelFor(double value, double maxValue) {
        return String.valueOf(kind == 1 ? Math.round(value) - 90 : Math.round(value));
    }
}
