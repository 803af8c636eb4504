/*
 * Checks string length against two bounds, either of which is skipped when zero or below,
 * optionally trimming first.
 */
package com.zennezo.utils.validation.rules;

import android.text.TextUtils;

import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.VerifiableField;

public class LengthRule extends Rule {

    public int minLength;
    public int maxLength;
    /**
     * Stays false unless the four-argument constructor sets it.
     */
    public boolean trimInput;

    public LengthRule(int minLength, int maxLength, int errorTextRes) {
        super(errorTextRes);
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public LengthRule(int minLength, int maxLength, boolean trimInput, int errorTextRes) {
        this(minLength, maxLength, errorTextRes);
        this.trimInput = trimInput;
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        String valueToCheck = targetField.getFieldValue().toString();
        valueToCheck = trimInput ? valueToCheck.trim() : valueToCheck;
        // Empty input short-circuits only when isEmptyAcceptable allows it, as OptionalLengthRule
        // does.
        if (TextUtils.isEmpty(valueToCheck) && isEmptyAcceptable()) return true;
        // With min 2 and max 0, "ab" and any longer text pass; with min 0 and max 5, "abcdef"
        // fails.
        return (minLength <= 0 || valueToCheck.length() >= minLength) && (maxLength <= 0 || valueToCheck.length() <= maxLength);
    }
}
