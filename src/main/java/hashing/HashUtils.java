package hashing;

/**
 * The steps of the field-by-field hash codes (each step adds a field's hash, then multiplies), and
 * the avatar type names that UpdateAvatarActivity saves.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * One hash step: (acc + value) * multiplier. For example combine(2, 31, 31) gives 1023.
     */
    public static int combine(int value, int acc, int multiplier) {
        return (acc + value) * multiplier;
    }

    /**
     * One hash step over a boolean field: (acc + Boolean.hashCode(value)) * multiplier.
     */
    public static int combineHash(int acc, int multiplier, boolean value) {
        return (acc + Boolean.hashCode(value)) * multiplier;
    }

    /**
     * The avatar type saved under its name: NONE 1, UPLOADED 2, DEFAULT 3. Any other name throws
     * IllegalArgumentException.
     */
    public static int parseAvatarType(String name) {
        switch (name) {
            case "NONE":
                return 1;
            case "UPLOADED":
                return 2;
            case "DEFAULT":
                return 3;
            default:
                throw new IllegalArgumentException("Unknown avatar type " + name);
        }
    }
}
