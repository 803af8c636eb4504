/*
 * Runs its rules in order against one display and stops at the first failure. It shows that
 * failure by resource code when the code is non-zero, and otherwise by its message text;
 * getErrorCode and getMessage then report that failure.
 */
package app.forms;

public class RuleChain extends ValidationRule {
    public final ValidationRule[] rules;
    public int lastCode = 0;
    public CharSequence lastMessage;

    public RuleChain(ValidationRule[] rules) {
        super(0, null);
        this.rules = rules;
    }

    @Override
    public boolean matches2(InputErrorDisplay display) {
        for (ValidationRule rule : rules) {
            if (!rule.matches2(display)) {
                lastCode = rule.getErrorCode();
                if (lastCode != 0) {
                    lastMessage = null;
                    display.showErrorRes(lastCode);
                } else {
                    CharSequence msg = rule.getMessage();
                    lastMessage = msg;
                    display.showError(msg);
                }
                return false;
            }
            // Cleared after each rule that passes, so an error shown earlier disappears once a
            // rule passes.
            display.clearError();
        }
        return true;
    }

    @Override
    public final int getErrorCode() {
        return lastCode;
    }

    @Override
    public final CharSequence getMessage() {
        return lastMessage;
    }
}
