/*
 * Checks a username typed into a text input layout by copying it into a field that has no view and
 * running a validator over that field. The validator and field are built on the first isValidInput
 * call, using the layout's context, and are reused for every later call.
 */
package com.zennezo.utils.validation;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.ui.TextInputLayoutWithCustomErrorText;
import com.zennezo.utils.validation.rules.LengthRule;
import com.zennezo.utils.validation.rules.UserNameRule;
import com.qualalia.view.R;

public class RuntimeUsernameValidator extends RuntimeTextInputLayoutValidator {

    public Validator mValidator;
    public SimpleTextVerifiableField mUsernameField;

    public RuntimeUsernameValidator(TextInputLayoutWithCustomErrorText layout) {
        super(layout, R.string.hint_username);
    }

    // Lazily creates the validator on first use
    public final void initValidator(Context context) {
        if (mValidator == null) {
            // The field has no view and its notify methods do nothing, so the rule outcome comes
            // back only as the boolean from validate.
            mUsernameField = new SimpleTextVerifiableField(
                    new LengthRule(3, 25, -1),
                    new UserNameRule(-1)
            );
            mValidator = new Validator(context);
            mValidator.add(mUsernameField);
        }
    }

    @Override
    public boolean isValidInput(TextInputLayout layout, @Nullable String enteredUsername) {
        // This must run before the field is used, because mUsernameField stays null until
        // initValidator has built it.
        initValidator(layout.getContext());

        // The text is set before validate because the rules read it during validation; a null
        // username reaches them as "".
        mUsernameField.setText(enteredUsername);
        return mValidator.validate();
    }

}
