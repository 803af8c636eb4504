/*
 * Removes every match of the pattern from the input and passes when at least minMatchLength
 * characters remain; empty input passes early only if isEmptyAcceptable allows it.
 */
package com.zennezo.utils.validation.rules;

import android.text.TextUtils;

import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.VerifiableField;

import java.util.regex.Pattern;

public class RegexReplaceRule extends Rule {

    public final Pattern pattern;
    public final int minMatchLength;

    public RegexReplaceRule(String pattern, int minMatchLength, int errorTextRes) {
        super(errorTextRes);
        this.pattern = Pattern.compile(pattern);
        this.minMatchLength = minMatchLength;
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        String targetInput = targetField.getFieldValue().toString();
        // With pattern "[^0-9]" and minMatchLength 10, "(555) 123-4567" becomes "5551234567",
        // length 10, so it passes.
        return (TextUtils.isEmpty(targetInput) && isEmptyAcceptable())
                || pattern.matcher(targetInput).replaceAll("").length() >= minMatchLength;
    }
}
