/*
 * Limits name input to letters, digits, apostrophe, hyphen, period and space, removing any other
 * character; filters adds a 50-character cap after it.
 */
package app.forms;

import android.text.InputFilter;

public final class PersonNameFilter extends CharacterFilter {

    public static final InputFilter[] filters = new InputFilter[]{
            new PersonNameFilter(),
            new InputFilter.LengthFilter(50),
    };

    @Override
    public boolean isAllowed(char c) {
        switch (c) {
            case 39: // '
            case 45: // -
            case 46: // .
            case 32: // space
                return true;
            default:
                return Character.isLetterOrDigit(c);
        }
    }
}
