// Stand-in: the real decoder of these hidden string tables is not part of this library.
// It decodes nothing.
package app.strings;

public final class StringCipher {
    /**
     * The private constructor means no instance is made; only the static method is used.
     */
    private StringCipher() {
    }

    /**
     * Never returns normally: every call throws UnsupportedOperationException, whatever id and
     * table it gets.
     */
    public static String decode(long id, String[] table) {
        throw new UnsupportedOperationException("StringCipher is a stand-in");
    }
}
