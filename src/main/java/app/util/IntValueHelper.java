package app.util;

/**
 * Helpers for the enum values that the app keeps as ints: 0 stands for no value, 1 for the first
 * constant, 2 for the second, and so on.
 */
public final class IntValueHelper {

    private IntValueHelper() {
    }

    /**
     * The 0-based position of the constant.
     *
     * @throws NullPointerException for 0 (no value)
     */
    public static int ordinalOf(int value) {
        if (value == 0) {
            throw new NullPointerException("No value");
        }
        return value - 1;
    }

    public static int getIndex(int value) {
        return ordinalOf(value);
    }

    /**
     * The value as an object, for hashing; null for 0.
     */
    public static Integer hash(int value) {
        return value == 0 ? null : value;
    }
}
