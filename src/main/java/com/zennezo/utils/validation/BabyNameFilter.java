/*
 * Limits a name field to letters, digits, spaces, hyphens and underscores, with at most 20
 * characters.
 */
package com.zennezo.utils.validation;

import android.text.InputFilter;

public final class BabyNameFilter extends AllowedCharacterFilter {
    /**
     * Android applies these filters in array order, so rejected characters are dropped before the
     * length limit counts.
     */
    public static final InputFilter[] FILTERS = new InputFilter[] {
        new BabyNameFilter(),
        new InputFilter.LengthFilter(20)
    };
    @Override
    public boolean isAllowed(char ch) {
        return ch == ' ' || ch == '-' || ch == '_' || Character.isLetterOrDigit(ch);
    }
}
