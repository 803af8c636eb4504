/*
 * Validates postal codes shaped letter-digit-letter, optional space, digit-letter-digit,
 * case-insensitively.
 */
package com.zennezo.utils.validation.rules;

import com.qualalia.view.R;

import java.util.regex.Pattern;

public class CanadaPostalCodeRegexRule extends RegexRule {

    public CanadaPostalCodeRegexRule() {
        this(R.string.error_invalid_postal_code);
    }

    public CanadaPostalCodeRegexRule(int errorTextRes) {
        // matches() needs the whole input, so "K1A 0B1" and "k1a0b1" pass, while "K1A  0B1" fails.
        super("[abceghjklmnprstvxy][0-9][abceghjklmnprstvwxyz] ?[0-9][abceghjklmnprstvwxyz][0-9]", Pattern.CASE_INSENSITIVE, errorTextRes);
    }
}
