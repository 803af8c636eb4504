package app.validation;

import app.forms.InputErrorDisplay;
import app.forms.ValidationRule;

import kotlin.jvm.functions.Function1;

/**
 * Applies its rules only while the condition holds for the input (e.g. while the field is
 * shown); otherwise the input passes. The first failing rule gives the error.
 */
public final class ConditionalRule extends ValidationRule {
    public final Function1<? super InputErrorDisplay, ?> condition;
    public final ValidationRule[] rules;
    public ValidationRule failed;

    public ConditionalRule(Function1<? super InputErrorDisplay, ?> condition, ValidationRule... rules) {
        super(0, null);
        this.condition = condition;
        this.rules = rules;
    }

    @Override
    public boolean matches2(InputErrorDisplay display) {
        failed = null;
        if (!Boolean.TRUE.equals(condition.invoke(display))) {
            return true;
        }
        for (ValidationRule rule : rules) {
            if (!rule.matches2(display)) {
                failed = rule;
                return false;
            }
        }
        return true;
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
