/*
 * Pairs a timestamp in milliseconds with a double reading, compares both fields for equality, and
 * prints the time as local date-time text followed by the value.
 */
package app.modbus;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimedValue {
    public final long time;
    public final double value;
    /**
     * Each instance creates its own formatter, which uses the device's default locale and time
     * zone.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public TimedValue(long timestamp, double data) {
        time =  timestamp;
        value = data;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TimedValue)) return false;
        TimedValue data = (TimedValue) obj;
        // Double.compare counts NaN as equal to NaN but keeps 0.0 and -0.0 apart.
        return data.time == time && Double.compare(data.value, value) == 0;
    }
    @Override
    public String toString() {
        return dateFormat.format(time) + ": " + value;
    }
}
