package app.measure.session;

/**
 * Impression ownership enum describes which side owns the impression event
 */
public enum ImpressionOwner {
    /**
     * Native code owns the impression
     */
    NATIVE("native"),
    /**
     * Java script owns the impression
     */
    JAVASCRIPT("javascript"),
    /**
     * Nobody owns the impression
     */
    NONE("none");

    public final String value;

    ImpressionOwner(String value) {
        this.value = value;
    }

    /**
     * Returns the lowercase value, so JAVASCRIPT prints as "javascript" rather than the constant
     * name.
     */
    @Override
    public final String toString() {
        return value;
    }
}
