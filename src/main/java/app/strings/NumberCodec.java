// Stand-in: the real formatter of these hidden string tables is not part of this library.
// It decodes nothing.
package app.strings;

public final class NumberCodec {
    /**
     * The private constructor means no instance is made; only the static method is used.
     */
    private NumberCodec() {
    }

    /**
     * Never returns normally: every call throws UnsupportedOperationException, whatever value and
     * table it gets.
     */
    public static String format(long value, String[] table) {
        throw new UnsupportedOperationException("NumberCodec is a stand-in");
    }
}
