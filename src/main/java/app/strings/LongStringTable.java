/*
 * Holds a one-entry table, filled when the class loads, which decode passes to StringCipher with
 * each id.
 */
package app.strings;

public abstract class LongStringTable {

    private static final String[] strings;

    static {
        strings = new String[1];

        strings[0] = "";
    }

    public static String decode(long id) {
        return StringCipher.decode(id, strings);
    }
}
