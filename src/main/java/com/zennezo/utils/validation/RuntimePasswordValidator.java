/*
 * Checks password input by loading it into a single text field that carries a length rule and a
 * pattern rule, then running a Validator over that field. The layout's fixed error text is the
 * complete-profile password message.
 */
package com.zennezo.utils.validation;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.ui.TextInputLayoutWithCustomErrorText;
import com.zennezo.utils.validation.rules.LengthRule;
import com.zennezo.utils.validation.rules.PasswordRegexRule;
import com.qualalia.view.R;

public class RuntimePasswordValidator extends RuntimeTextInputLayoutValidator {
    public Validator validator;
    public SimpleTextVerifiableField passwordField;

    public RuntimePasswordValidator(TextInputLayoutWithCustomErrorText layout) {
        super(layout, R.string.error_invalid_password_complete_profile);
    }

    /**
     * The superclass constructor already calls isValidInput before this class's constructor body
     * runs, so the validator is built lazily here. These fields must stay without initializers,
     * which would run afterwards and reset them.
     */
    public final void ensureValidator(Context context) {
        if (validator == null) {
            passwordField = new SimpleTextVerifiableField(
                    new LengthRule(8, 30, -1),
                    new PasswordRegexRule(-1));
            validator = new Validator(context);
            validator.add(passwordField);
        }
    }

    @Override
    public boolean isValidInput(TextInputLayout layout, @Nullable String input) {
        ensureValidator(layout.getContext());
        passwordField.setText(input);
        return validator.validate();
    }
}
