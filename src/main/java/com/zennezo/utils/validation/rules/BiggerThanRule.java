/*
 * Passes when the field's Integer value is strictly greater than threshold; e.g. threshold 18
 * rejects 18 and accepts 19.
 */
package com.zennezo.utils.validation.rules;

import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.VerifiableField;

public class BiggerThanRule extends Rule {

    public final int threshold;

    public BiggerThanRule(int threshold, int errorTextRes) {
        super(errorTextRes);
        this.threshold = threshold;
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        // A non-Integer value throws ClassCastException.
        return ((Integer)targetField.getFieldValue()) > threshold;
    }
}
