/*
 * Passes when both fields' string forms are equal apart from letter case.
 */
package com.zennezo.utils.validation.rules;

import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.VerifiableField;

public class EqualityRule extends Rule {

    public VerifiableField otherField;

    public EqualityRule(VerifiableField otherField, int errorTextRes) {
        super(errorTextRes);
        this.otherField = otherField;
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        // "Abc" matches "aBC", but surrounding whitespace is not trimmed, and a null value on
        // either side throws.
        return targetField.getFieldValue().toString().equalsIgnoreCase(otherField.getFieldValue().toString());
    }
}
