package app.strings;

public abstract class StringLookup {
    private static final String[] table;

    static {
        final String[] strings = new String[1];
        strings[0] = "";
        table = strings;
    }

    // Resolves an encoded string id against this class's table.
    public static String lookupString(long n) {
        return StringCipher.decode(n, StringLookup.table);
    }
}
