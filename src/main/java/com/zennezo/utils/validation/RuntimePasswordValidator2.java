/*
 * Supplies the password settings for the second layout validator: a field with a length rule using
 * the minimum of 8 plus a pattern rule, the complete-profile hint text, and that minimum, below
 * which input is not validated.
 */
package com.zennezo.utils.validation;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.utils.validation.rules.LengthRule;
import com.zennezo.utils.validation.rules.PasswordRegexRule;
import com.qualalia.view.R;

public class RuntimePasswordValidator2 extends RuntimeTextInputLayoutValidator2 {

    public RuntimePasswordValidator2(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    @NonNull
    @Override
    public SimpleTextVerifiableField getVerifiableField() {
        // Returns a new field on each call; the base class calls this only when it first builds
        // its validator.
        return new SimpleTextVerifiableField(
            new LengthRule(getMinLength(), 30, -1),
            new PasswordRegexRule(-1));
    }

    @Override
    public int getHintTextResId() {
        return R.string.error_invalid_password_complete_profile;
    }

    @NonNull
    @Override
    public int getMinLength() {
        return 8;
    }
}
