/*
 * Formats a long via NumberCodec, passing a shared one-element array set up once when the class
 * loads.
 */
package app.strings;

public abstract class LongFormat {
    private static final String[] buffer;

    static {
        buffer = new String[1];
        buffer[0] = "";
    }

    public static String format(long value) {
        return NumberCodec.format(value, buffer);
    }
}
