/*
 * Base rule: subclasses decide pass or fail for a display in matches2, and the fixed code and
 * message describe the failure.
 */
package app.forms;

public abstract class ValidationRule {
    public final int code;
    public final String message;

    public ValidationRule(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public abstract boolean matches2(InputErrorDisplay inputErrorDisplay);

    public CharSequence getMessage() {
        return message;
    }

    public int getErrorCode() {
        return code;
    }
}
