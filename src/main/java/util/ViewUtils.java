package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The app's shared helpers for views, dialogs, dates and byte conversions.
 */
public final class ViewUtils {
    /** Format of the history records' "datetime" attribute; it sorts as text in time order. */
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Milliseconds of a "datetime" text, 0 when it does not parse. */
    public static long parseTimestamp(String text) {
        try {
            return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** "datetime" text of a time in milliseconds. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).format(millis);
    }

    /** Now moved by the given number of days (negative: back). */
    public static long daysAgoMillis(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /** High and low nibble of a character's low byte. */
    public static byte[] toNibbles(char value) {
        return new byte[] {(byte) ((value >> 4) & 0x0f), (byte) (value & 0x0f)};
    }
}
