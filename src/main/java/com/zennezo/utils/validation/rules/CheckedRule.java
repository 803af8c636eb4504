/*
 * Passes when the field value is Boolean.TRUE; setting optional makes every value pass, because
 * optional also answers isEmptyAcceptable.
 */
package com.zennezo.utils.validation.rules;

import androidx.annotation.StringRes;

import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.VerifiableField;

public class CheckedRule extends Rule {

    public boolean optional;

    public CheckedRule(@StringRes int errorTextRes, boolean optional) {
        super(errorTextRes);
        this.optional = optional;
    }

    @Override
    public boolean isEmptyAcceptable() {
        return optional;
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        // With optional false, a Boolean false, null or the string "true" all fail; with it true,
        // apply returns true for any value.
        return Boolean.TRUE.equals(targetField.getFieldValue()) || isEmptyAcceptable();
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public boolean isOptional() {
        return optional;
    }
}
