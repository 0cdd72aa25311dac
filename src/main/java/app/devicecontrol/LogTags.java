/*
 * Holds a static log level, set to 0 once when the class loads.
 */
package app.devicecontrol;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class LogTags {
    public static final int level;

    static {
        level = 0;
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    }
}
