/*
 * Adds a list of rejected exact values to LengthRule's bounds check; the list starts with "00000"
 * and "11111" and is public.
 */
package com.zennezo.utils.validation.rules;

import com.zennezo.utils.validation.VerifiableField;

import java.util.ArrayList;
import java.util.List;

public class ZipCodeRule extends LengthRule {

    public List<String> invalidCodes;

    public ZipCodeRule(int minLength, int maxLength, int errorTextRes) {
        super(minLength, maxLength, errorTextRes);
        invalidCodes = new ArrayList<>(2);
        invalidCodes.add("00000");
        invalidCodes.add("11111");
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        // The list check uses the exact string, so "00000" fails even when its length fits both
        // bounds.
        return super.apply(targetField) && !invalidCodes.contains(targetField.getFieldValue().toString());
    }
}
