/*
 * Validates the text of any TextView and shows failures with the TextView's own error indicator.
 */
package com.zennezo.utils.validation;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class TextVerifiable extends VerifiableField {

    public final TextView textView;
    public final Context context;

    public TextVerifiable(@NonNull TextView textView, Rule ... rules) {
        super(rules);
        // The context comes from the view, so textView must be non-null here.
        this.context = textView.getContext();
        this.textView = textView;
    }

    @Override
    public String getFieldValue() {
        // The current text is converted to a String, so an empty view yields "" and rules see a
        // snapshot of the text.
        return textView.getText().toString();
    }

    @Override
    public View getView() {
        return textView;
    }

    @Override
    public void notifyFieldInvalid(@StringRes int ruleResId) {
        CharSequence charSequence = getErrorMessage(ruleResId);
        textView.setError(charSequence);
    }

    @Override
    public void notifyFieldValid(@StringRes int ruleResId) {
        // Passing null removes the error indicator that notifyFieldInvalid set.
        textView.setError(null);
    }
}
