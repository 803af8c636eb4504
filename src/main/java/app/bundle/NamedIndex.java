/*
 * Pairs a name with an integer index, and defines base-36 string keys for both fields.
 */
package app.bundle;

public final class NamedIndex implements Keyed {

    public final String name;
    public final int index;

    public static final String FIELD_NAME;
    public static final String FIELD_INDEX;

    static {
        // Base 36 writes 0 and 1 as "0" and "1", so both keys are one character long.
        FIELD_NAME = Integer.toString(0, 36);
        FIELD_INDEX = Integer.toString(1, 36);
    }

    public NamedIndex(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
