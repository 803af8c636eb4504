/*
 * Treats a group of fields as valid when at least one of them validates, trying them in order. The
 * value, the view and all notifications come from the first field.
 */
package com.zennezo.utils.validation;

import android.content.Context;
import android.view.View;

import androidx.annotation.StringRes;

public class OptionalVerifiable extends VerifiableField {

    public final VerifiableField[] fields;

    public OptionalVerifiable(VerifiableField... fields) {
        super();
        this.fields = fields;
    }

    @Override
    public boolean validate(Context appContext) {
        // Returns false when there are no fields. Checking stops at the first field that passes,
        // so later fields are not validated and only earlier ones can have reported errors.
        boolean res = false;
        for (VerifiableField field : fields) {
            if (field.validate(appContext)) {
                res = true;
                break;
            }
        }
        return res;
    }

    @Override
    public Object getFieldValue() {
        // With no fields, this and the other delegating methods throw
        // ArrayIndexOutOfBoundsException.
        return fields[0].getFieldValue();
    }

    @Override
    public View getView() {
        return fields[0].getView();
    }

    @Override
    public void notifyFieldInvalid(@StringRes int errTextResId) {
        fields[0].notifyFieldInvalid(errTextResId);
    }

    @Override
    public void notifyFieldValid(@StringRes int errTextResId) {
        fields[0].notifyFieldValid(errTextResId);
    }
}
