package util;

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
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException("No value");
        }
        return value - 1;
    }

    public static int toOrdinal(int value) {
        return ordinal(value);
    }

    /**
     * The value as an object, for hashing and comparing with others; null for 0.
     */
    public static Integer box(int value) {
        return value == 0 ? null : value;
    }

    public static Integer hashKey(int value) {
        return box(value);
    }

    public static Integer hashCodeOf(int value) {
        return box(value);
    }

    /**
     * The state as the consent banner steps through it (0 to 6).
     */
    public static int normalizeState(int state) {
        return state;
    }
}
