/*
 * Input filters that limit username entry to letters, digits and hyphens, at most 25 characters.
 */
package com.zennezo.utils.validation;

import android.text.InputFilter;

public final class UsernameFilter extends AllowedCharacterFilter {
    public static final InputFilter[] FILTERS = { new UsernameFilter(), new InputFilter.LengthFilter(25) };

    @Override
    public boolean isAllowed(final char c) {
        // isLetterOrDigit also accepts non-ASCII letters and digits.
        return c == '-' || Character.isLetterOrDigit(c);
    }
}
