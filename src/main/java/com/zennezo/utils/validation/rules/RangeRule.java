/*
 * Parses the field value as a double and checks both bounds inclusively; a NaN bound such as
 * IGNORE_BOUND disables that side.
 */
package com.zennezo.utils.validation.rules;

import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.VerifiableField;

public class RangeRule extends Rule {

    /**
     * 0/0D evaluates to NaN, which == can never match, hence Double.isNaN in apply.
     */
    public static final double IGNORE_BOUND = 0/0D;

    public double lowerBound;
    public double upperBound;

    public RangeRule(int errorTextRes, double lowerBound, double upperBound) {
        super(errorTextRes);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        // Non-numeric text throws NumberFormatException; bounds 1 and IGNORE_BOUND accept "1" and
        // "1e9" but reject "0.5".
        double fieldValue = Double.parseDouble(targetField.getFieldValue().toString());
        boolean satisfiesLowerBound = (Double.isNaN(lowerBound) || lowerBound <= fieldValue);
        boolean satisfiesUpperBound = (Double.isNaN(upperBound) || upperBound >= fieldValue);
        return satisfiesLowerBound && satisfiesUpperBound;
    }

}
