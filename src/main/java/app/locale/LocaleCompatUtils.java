/*
 * Static helpers that compare an object with a platform LocaleList through its equals and return
 * ICU's UTC time zone.
 */
package app.locale;

import android.icu.util.TimeZone;
import android.os.LocaleList;

public abstract class LocaleCompatUtils {
    public static boolean equalsLocaleList(Object o, LocaleList localeList) {
        return localeList.equals(o);
    }

    public static TimeZone utcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }
}
