/*
 * Holds a display label, a unit and a scale factor; the factor is 1 with the two-argument
 * constructor and 0.001 with the three-argument one, and toString turns "Power" and "kW" into
 * "Power (kW)".
 */
package app.modbus;

import androidx.annotation.NonNull;

public final class LabeledValue {
    public final String label;
    public final String unit;
    public final double factor;
    public LabeledValue(String text, String param) {
        label = text;
        unit = param;
        factor = 1;
    }
    public LabeledValue(String text, int f, String param) {
        label = text;
        unit = param;
        factor = 0.001;
    }
    @NonNull
    @Override
    public String toString() {
        return label + " (" + unit + ")";
    }
}
