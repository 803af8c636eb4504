/*
 * Supplies the hint, the minimum length and the rule-bearing field that the parent layout
 * validator uses to check usernames.
 */
package com.zennezo.utils.validation;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.utils.validation.rules.LengthRule;
import com.zennezo.utils.validation.rules.UserNameRule;
import com.qualalia.view.R;

public class RuntimeUsernameValidator2 extends RuntimeTextInputLayoutValidator2 {

    public RuntimeUsernameValidator2(TextInputLayout layout) {
        super(layout);
    }

    @Override
    public int getHintTextResId() {
        return R.string.hint_username_2;
    }

    @NonNull
    @Override
    public int getMinLength() {
        return 3;
    }

    @NonNull
    @Override
    public SimpleTextVerifiableField getVerifiableField() {
        // A new field is built on each call, so no text carries over between calls; the lower
        // length bound comes from getMinLength, so changing that method moves both values.
        return new SimpleTextVerifiableField(
                new LengthRule(getMinLength(), 25, -1),
                new UserNameRule(-1)
        );
    }
}
