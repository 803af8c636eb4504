/*
 * Compares the field value with one fixed value; the two-argument constructor makes the comparison
 * case-insensitive on toString() forms.
 */
package com.zennezo.utils.validation.rules;

import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.VerifiableField;

public class ScalarRule extends Rule {

    public Object value;
    public boolean ignoreCase;

    public ScalarRule(Object value, int errorTextRes) {
        this(value, errorTextRes, true);
    }

    public ScalarRule(Object value, int errorTextRes, boolean ignoreCase) {
        super(errorTextRes);
        this.value = value;
        this.ignoreCase = ignoreCase;
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        if (ignoreCase) {
            // This mode compares strings, so value 5 matches the text "5"; the exact branch uses
            // equals, where Integer 5 does not match "5".
            return this.value.toString().equalsIgnoreCase(targetField.getFieldValue().toString());
        } else {
            return this.value.equals(targetField.getFieldValue());
        }
    }
}
