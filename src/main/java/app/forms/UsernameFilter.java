/*
 * Allows letters, digits, space, hyphen and underscore in usernames; filters adds a 20-character
 * cap.
 */
package app.forms;

import android.text.InputFilter;

public final class UsernameFilter extends CharacterFilter {

    public static final InputFilter[] filters = new InputFilter[]{
            new UsernameFilter(),
            new InputFilter.LengthFilter(20),
    };

    @Override
    public boolean isAllowed(char c) {
        if (c != ' ' && c != '-' && c != '_') {
            return Character.isLetterOrDigit(c);
        }
        return true;
    }

}
