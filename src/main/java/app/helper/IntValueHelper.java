package app.helper;

/**
 * Helpers for the int codes that stand for enum constants (1-based; 0 stands for none).
 */
public final class IntValueHelper {

    /**
     * The 0-based position of a code's constant; code 0 (none) has no position.
     */
    public static int typeIndex(int code) {
        if (code == 0) {
            throw new NullPointerException("No constant for code 0");
        }
        return code - 1;
    }

    /**
     * A builder that starts with the given text, to append to.
     */
    public static StringBuilder styled(String text) {
        return new StringBuilder(text);
    }
}
