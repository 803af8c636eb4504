/*
 * Input filters that limit a verification code to at most six digits.
 */
package com.zennezo.utils.validation;

import android.text.InputFilter;

public final class VerificationCodeFilter extends AllowedCharacterFilter {
    public static final InputFilter[] FILTERS = { new VerificationCodeFilter(), new InputFilter.LengthFilter(6) };

    @Override
    public boolean isAllowed(final char c) {
        // isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9.
        return Character.isDigit(c);
    }
}
