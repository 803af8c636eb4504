/*
 * Holds plain text for rule checking without any view, so a result reaches callers only through
 * the rule outcome.
 */
package com.zennezo.utils.validation;

import android.view.View;

import androidx.annotation.StringRes;

public class SimpleTextVerifiableField extends VerifiableField {

    public String text;

    public SimpleTextVerifiableField(Rule ... rules) {
        super(rules);
    }

    public void setText(String value) {
        text = value;
    }

    public String getText() {
        return text;
    }

    @Override
    public Object getFieldValue() {
        // Null text is reported as "", so rules never receive null.
        return text == null ? "" : text;
    }

    @Override
    public View getView() {
        // Because this throws, the field cannot be used with Validator.validate(true), which
        // focuses the view of an invalid field, nor with getErrorMessage.
        throw new UnsupportedOperationException();
    }

    @Override
    public void notifyFieldInvalid(@StringRes int ruleResId) {

    }

    @Override
    public void notifyFieldValid(@StringRes int ruleResId) {

    }
}
