/*
 * Non-empty values still face both length bounds, and trimming stays off with this constructor.
 */
package com.zennezo.utils.validation.rules;

/**
 * Validation rule allows empty values
 */
public class OptionalLengthRule extends LengthRule {

    public OptionalLengthRule(int minLength, int maxLength, int errorTextRes) {
        super(minLength, maxLength, errorTextRes);
    }

    @Override
    public boolean isEmptyAcceptable() {
        return true;
    }
}
