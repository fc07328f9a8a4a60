package app.strings;

public abstract class StringLookup {
    private static final String[] table;

    static {
        table = new String[1];
        table[0] = "";
    }

    // Resolves an encoded string id against this class's table.
    public static String lookupString(long id) {
        return StringCipher.decode(id, StringLookup.table);
    }
}
