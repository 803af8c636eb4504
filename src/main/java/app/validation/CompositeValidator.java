package app.validation;

import app.forms.InputErrorDisplay;
import app.forms.ValidationRule;

/**
 * Combines rules: in mode 0 every rule must match a value that is not empty, in mode 1 one is enough. A failure reports
 * the error of the first rule that failed.
 */
public class CompositeValidator extends ValidationRule {
    public final ValidationMode mode;
    public final ValidationRule[] rules;
    public ValidationRule failed;

    public CompositeValidator(ValidationMode mode, ValidationRule[] rules) {
        super(0, null);
        this.mode = mode;
        this.rules = rules;
    }

    @Override
    public boolean matches2(InputErrorDisplay display) {
        failed = null;
        Object value = display.getValue();
        // Mode 0 checks a given value only: a field left empty (an optional line) passes.
        if (mode.kind == 0 && value instanceof CharSequence && ((CharSequence) value).length() == 0) {
            return true;
        }
        for (ValidationRule rule : rules) {
            boolean matches = rule.matches2(display);
            if (matches && mode.kind == 1) {
                return true;
            }
            if (!matches) {
                if (failed == null) {
                    failed = rule;
                }
                if (mode.kind == 0) {
                    return false;
                }
            }
        }
        return failed == null;
    }

    @Override
    public int getErrorCode() {
        return failed != null ? failed.getErrorCode() : 0;
    }

    @Override
    public CharSequence getMessage() {
        return failed != null ? failed.getMessage() : null;
    }
}
