package app.validation;

/**
 * How a {@link CompositeValidator} combines its rules: 0 all of them on a value that is not empty, 1 any of them.
 */
public final class ValidationMode {
    public final int kind;

    public ValidationMode(int kind) {
        this.kind = kind;
    }
}
