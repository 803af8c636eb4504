/*
 * Converts the field value to a string and fails on zero length; the one-argument constructor
 * leaves trimming off.
 */
package com.zennezo.utils.validation.rules;

import android.text.TextUtils;

import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.VerifiableField;

/**
 * Rejects empty input, optionally trimming it first
 */
public class NotEmptyRule extends Rule {

    public final boolean trimInput;

    public NotEmptyRule(int errorTextRes) {
        this(errorTextRes, false);
    }

    public NotEmptyRule(int errorTextRes, boolean trimInput) {
        super(errorTextRes);
        this.trimInput = trimInput;
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        // With trimInput "  " fails; without it "  " passes, having length 2. isEmptyAcceptable is
        // not consulted.
        return trimInput ? !TextUtils.isEmpty(targetField.getFieldValue().toString().trim()) : !TextUtils.isEmpty(targetField.getFieldValue().toString());
    }
}
