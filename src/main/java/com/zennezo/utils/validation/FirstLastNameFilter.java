/*
 * Limits a name field to letters, digits, spaces, apostrophes, hyphens and periods, with at most
 * 50 characters; character filtering runs before the length limit.
 */
package com.zennezo.utils.validation;

import android.text.InputFilter;

public final class FirstLastNameFilter extends AllowedCharacterFilter {
    public static final InputFilter[] FILTERS = new InputFilter[] {
        new FirstLastNameFilter(),
        new InputFilter.LengthFilter(50)
    };

    @Override
    public boolean isAllowed(char ch) {
        return ch == ' ' || ch == '\'' || ch == '-' || ch == '.' || Character.isLetterOrDigit(ch);
    }
}
