package app.validation;

import android.util.Patterns;

import com.qualalia.view.R;

import java.util.regex.Pattern;

import app.forms.InputErrorDisplay;
import app.forms.ValidationRule;

/**
 * Character rules for text inputs, by kind: 1 a postal code (letters, digits, spaces and
 * dashes), 2 an e-mail address, 3 some text other than spaces, 4 no spaces at all, 5 no
 * characters other than letters, digits, spaces and . _ ' -. The regex form matches a pattern
 * over the whole input. A kind rule given no message uses its own.
 */
public final class CharRule extends ValidationRule {
    public static final Pattern POSTAL_CODE = Pattern.compile("[\\p{Alnum}][\\p{Alnum} -]*");
    public static final Pattern NO_BAD_CHARS = Pattern.compile("[\\p{L}\\p{N} ._'-]*");

    public final int kind;
    public final Pattern pattern;

    public CharRule(int code, int kind) {
        super(code, null);
        this.kind = kind;
        this.pattern = null;
    }

    public CharRule(char unused, int kind) {
        this(0, kind);
    }

    public CharRule(String regex, int flags, int code, String message) {
        super(code, message);
        this.kind = 0;
        this.pattern = Pattern.compile(regex, flags);
    }

    @Override
    public boolean matches2(InputErrorDisplay display) {
        String value = String.valueOf(display.getValue());
        switch (kind) {
            case 1:
                return POSTAL_CODE.matcher(value.trim()).matches();
            case 2:
                return Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
            case 3:
                return value.trim().length() > 0;
            case 4:
                for (int i = 0; i < value.length(); i++) {
                    if (Character.isWhitespace(value.charAt(i))) {
                        return false;
                    }
                }
                return true;
            case 5:
                return NO_BAD_CHARS.matcher(value).matches();
            default:
                return pattern.matcher(value).matches();
        }
    }

    @Override
    public int getErrorCode() {
        if (code != 0 || message != null) {
            return code;
        }
        switch (kind) {
            case 1:
                return R.string.invalid_postal_code;
            case 2:
                return R.string.error_invalid_email;
            default:
                return R.string.required_field_error;
        }
    }
}
