package helper;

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
    public static int toIndex(int value) {
        if (value == 0) {
            throw new NullPointerException("No value");
        }
        return value - 1;
    }
}
