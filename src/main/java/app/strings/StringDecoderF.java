/*
 * Delegates decode to StringCipher.decode, supplying the id and this class's own one-element array
 * that starts with an empty entry.
 */
package app.strings;

public abstract class StringDecoderF {
    private static final String[] cache = new String[1];

    static {
        cache[0] = "";
    }

    public static String decode(long id) {
        return StringCipher.decode(id,cache);
    }
}
