package app.forms;

/**
 * Required-field rule: the value must not be empty (after trimming, when trim is set). A checkbox
 * value (a Boolean) must be checked. An optional field passes whatever its value.
 */
public class AddressFieldState extends ValidationRule {
    public final boolean trim;
    public boolean optional;

    public AddressFieldState(int code, String message, boolean trim) {
        super(code, message);
        this.trim = trim;
    }

    @Override
    public boolean matches2(InputErrorDisplay display) {
        if (optional) {
            return true;
        }
        Object value = display.getValue();
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return false;
        }
        String text = value.toString();
        return !(trim ? text.trim() : text).isEmpty();
    }
}
