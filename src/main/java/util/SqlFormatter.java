package util;

/**
 * String helpers shared by the request, database and protocol code.
 */
public final class SqlFormatter {
    public static String concat(String text, Object value) {
        return text + value;
    }

    /** Takes a value that is not used further. */
    public static void consume(Object value) {
    }

    /** For a state that cannot occur: always throws. */
    public static void fail(Object value) {
        throw new IllegalStateException(String.valueOf(value));
    }
}
