/*
 * Shows rule results on a TextInputLayout, always switching its error area on for a failure and
 * off for a pass. A pass also restyles the helper text and restores the normal hint appearance.
 */
package com.zennezo.utils.validation;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class TextInputLayoutVerifiable2 extends TextVerifiable {

    public final TextInputLayout layout;

    public TextInputLayoutVerifiable2(@NonNull TextInputLayout layout, Rule ... rules) {
        super(layout.getEditText(), rules);
        this.layout = layout;
    }

    @Override
    public void notifyFieldInvalid(@StringRes int ruleResId) {
        layout.setErrorEnabled(true);
        // The message is set before its text appearance, the same order used in
        // TextInputLayoutVerifiable.
        layout.setError(getErrorMessage(ruleResId));
        layout.setErrorTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Error2);
        UIUtils.refreshDrawables(layout.getEditText());
    }

    @Override
    public void notifyFieldValid(@StringRes int ruleResId) {
        // The message is hidden only by disabling the error area; setError(null) is not called, so
        // the old text stays stored in the layout.
        layout.setErrorEnabled(false);
        layout.setHelperTextTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Valid);
        layout.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Normal);
        UIUtils.refreshDrawables(layout.getEditText());
    }
}
