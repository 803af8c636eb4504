package app.measure.session;

/**
 * Enum class describes creative type
 */
public enum CreativeType {
    /**
     * HTML creative type
     */
    HTML("html"),
    /**
     * Native creative type
     */
    NATIVE("native"),
    /**
     * Java script creative type
     */
    JAVASCRIPT("javascript");

    public final String value;

    CreativeType(String value) {
        this.value = value;
    }

    /**
     * Returns the lowercase value, so NATIVE prints as "native" rather than its name.
     */
    @Override
    public final String toString() {
        return value;
    }
}
