/*
 * Shows a hint as the layout's helper text and restyles it as the input changes. Input that is
 * empty or shorter than getMinLength gets the empty styles. Longer input is run through a
 * Validator built lazily from the subclass's field, switching to the valid style only on success.
 * Every check first resets the helper text and styles, so invalid input of sufficient length also
 * ends in the empty styles.
 */
package com.zennezo.utils.validation;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;
import app.ui.widgets.NoOpTextWatcher;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public abstract class RuntimeTextInputLayoutValidator2 extends NoOpTextWatcher {

    @NonNull
    public final TextInputLayout layout;

    @Nullable
    public SimpleTextVerifiableField verifiableField;
    @Nullable
    public Validator validator;

    public RuntimeTextInputLayoutValidator2(@NonNull TextInputLayout layout) {
        this.layout = layout;
        // Calls the abstract getHintTextResId before any subclass constructor body runs, so that
        // method must not depend on subclass fields.
        initHelperText();
    }

    @NonNull
    public abstract SimpleTextVerifiableField getVerifiableField();

    @StringRes
    public abstract int getHintTextResId();

    @NonNull
    public abstract int getMinLength();

    @Override
    public void afterTextChanged(Editable s) {
        validateInput(s.toString());
    }

    public final void validateInput(@Nullable String input) {
        initHelperText();
        // Example with a minimum of 8: "abc" gets only the empty styles, while "abcdefgh" goes to
        // the validator. TextUtils.isEmpty also handles null before length is read.
        if (!TextUtils.isEmpty(input) && input.length() >= getMinLength()) {
            boolean isValidInput = isValidInput(input);
            if (isValidInput) {
                onValidInput();
            }
        } else {
            onEmptyInput();
        }
    }

    public final void initHelperText() {
        final String helperText = layout.getResources().getString(getHintTextResId());
        layout.setHelperText(helperText);
        onEmptyInput();
    }

    public boolean isValidInput(@Nullable String input) {
        ensureValidator(layout.getContext());
        verifiableField.setText(input);
        return validator.validate();
    }

    public void onEmptyInput() {
        applyTextAppearance(
            R.style.WTETextAppearance5_Hint_EditText2,
            R.style.WTETextAppearance5_Hint_EditText_Normal
        );
    }

    public void onValidInput() {
        applyTextAppearance(
            R.style.WTETextAppearance5_Hint_EditText_Valid,
            R.style.WTETextAppearance5_Hint_EditText_Normal
        );
    }

    public void resetError() {
        layout.setErrorEnabled(false);
        onEmptyInput();
    }

    public final void applyTextAppearance(int helperTextAppearanceResId, int hintTextAppearanceResId) {
        layout.setHelperTextTextAppearance(helperTextAppearanceResId);
        layout.setHintTextAppearance(hintTextAppearanceResId);
        UIUtils.refreshDrawables(layout);
    }

    /**
     * Builds the field and validator on the first check only; later checks reuse them, setting new
     * text on the same field.
     */
    public final void ensureValidator(Context context) {
        if (validator == null) {
            verifiableField = getVerifiableField();
            validator = new Validator(context);
            validator.add(verifiableField);
        }
    }
}
