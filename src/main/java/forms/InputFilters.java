package forms;

import android.text.InputFilter;

import app.forms.CharClassFilter;

/**
 * Input filters of the verification-code field.
 */
public final class InputFilters {

    /**
     * Digits only, at most six of them: the code the service sends (SixDigitValidator checks the
     * length).
     */
    public static final InputFilter[] CODE_FILTERS = new InputFilter[]{
            new CharClassFilter(0),
            new InputFilter.LengthFilter(6),
    };

    private InputFilters() {
    }
}
