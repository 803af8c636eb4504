/*
 * Base for a single check on a field, carrying the string resource to show when the check fails.
 */
package com.zennezo.utils.validation;

import androidx.annotation.StringRes;

public abstract class Rule {
    public final int errorTextRes;

    public Rule(@StringRes int errTextRes) {
        errorTextRes = errTextRes;
    }

    public abstract boolean apply(VerifiableField field);

    public int getErrorText() {
        return errorTextRes;
    }

    /**
     * Defaults to false; subclasses override it to accept an empty value.
     */
    public boolean isEmptyAcceptable() {
        return false;
    }
}
