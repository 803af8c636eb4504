package app.forms;

import android.text.InputFilter;

/**
 * Input filters of the email fields: an address holds no whitespace and is at most 254 characters
 * long.
 */
public final class EmailInputFilters {

    public static final InputFilter[] filters = new InputFilter[]{
            new NoWhitespaceFilter(),
            new InputFilter.LengthFilter(254),
    };

    private EmailInputFilters() {
    }
}
