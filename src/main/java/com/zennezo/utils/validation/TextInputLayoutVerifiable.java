/*
 * Validates the EditText inside a TextInputLayout and shows rule errors on the layout rather than
 * on the EditText. Flags fixed at construction decide whether the layout's error area is switched
 * on and off with each result, and whether the hint changes to an error style. The constructor
 * that takes a separate EditText lets the checked text come from a view other than
 * layout.getEditText().
 */
package com.zennezo.utils.validation;

import android.widget.EditText;

import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class TextInputLayoutVerifiable extends TextVerifiable {

    public final TextInputLayout layout;
    public final boolean manageErrorState;
    public final boolean applyHintStyle;

    public TextInputLayoutVerifiable(TextInputLayout layout, Rule ... rules) {
        this(layout, true, rules);
    }

    public TextInputLayoutVerifiable(TextInputLayout layout, boolean manageErrorState, Rule ... rules) {
        // The layout must already contain its EditText, because the parent constructor reads the
        // context from this view.
        super(layout.getEditText(), rules);
        this.layout = layout;
        this.manageErrorState = manageErrorState;
        this.applyHintStyle = false;
    }

    /**
     * This is the only constructor that can turn on applyHintStyle; the others fix it to false.
     */
    public TextInputLayoutVerifiable(TextInputLayout layout, boolean manageErrorState, boolean applyHintStyle, Rule ... rules) {
        super(layout.getEditText(), rules);
        this.layout = layout;
        this.manageErrorState = manageErrorState;
        this.applyHintStyle = applyHintStyle;
    }

    public TextInputLayoutVerifiable(EditText editText, TextInputLayout layout, boolean manageErrorState, Rule ... rules) {
        super(editText, rules);
        this.layout = layout;
        this.manageErrorState = manageErrorState;
        this.applyHintStyle = false;
    }

    @Override
    public void notifyFieldInvalid(@StringRes int ruleResId) {
        // When this flag is false, setError still runs, but the error area's enabled state is left
        // to the caller.
        if (manageErrorState) {
            layout.setErrorEnabled(true);
        }
        CharSequence charSequence = getErrorMessage(ruleResId);
        layout.setError(charSequence);
        // The error text style is applied each time the field fails, right after the message is
        // set.
        layout.setErrorTextAppearance(R.style.WTETextAppearance5_TILError);
        UIUtils.refreshDrawables(layout.getEditText());
        if (applyHintStyle) {
            layout.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Error);
        }
    }

    @Override
    public void notifyFieldValid(@StringRes int ruleResId) {
        if (manageErrorState) {
            layout.setErrorEnabled(false);
        }
        // This restores the normal hint style that notifyFieldInvalid swapped for the error style
        // when applyHintStyle is on.
        if (applyHintStyle) {
            layout.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Normal);
        }
        // ruleResId is ignored here, so callers such as Validator.resetAllErrors can pass 0.
        layout.setError(null);
        UIUtils.refreshDrawables(layout.getEditText());
    }
}
