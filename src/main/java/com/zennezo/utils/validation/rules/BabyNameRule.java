/*
 * Accepts a blank or whitespace-only value outright; anything else must consist of letters,
 * digits, whitespace, underscores or hyphens, up to 20 characters, case-insensitively.
 */
package com.zennezo.utils.validation.rules;

import com.zennezo.utils.validation.VerifiableField;

import java.util.regex.Pattern;

public class BabyNameRule extends RegexRule {
    public static final int MIN_LENGTH = 0;
    public static final int MAX_LENGTH = 20;

    public BabyNameRule(int errorTextRes) {
        // Only ASCII letters match, so "Ann-Lee 2" passes while "Zoë" fails on the ë.
        super("^[a-z0-9\\s_-]{" + MIN_LENGTH + "," + MAX_LENGTH + "}$", Pattern.CASE_INSENSITIVE, errorTextRes);
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        // allow zero sized string
        if (targetField.getFieldValue().toString().trim().length() == 0) {
            return true;
        } else {
            return super.apply(targetField);
        }
    }
}
