/*
 * Keeps a fixed error message on a TextInputLayout and marks validity through that message's style
 * rather than its presence. Valid input gets the NoError and normal hint styles; anything else
 * gets the Empty and plain hint styles. Validation runs at construction, after each edit once this
 * is added as the EditText's TextWatcher, and whenever the layout reports its error cleared.
 * Subclasses decide validity in isValidInput.
 */
package com.zennezo.utils.validation;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;
import com.zennezo.ui.TextInputLayoutWithCustomErrorText;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public abstract class RuntimeTextInputLayoutValidator implements TextWatcher,
        TextInputLayoutWithCustomErrorText.OnErrorListener {
    @NonNull
    public final TextInputLayoutWithCustomErrorText layout;
    public final String errorText;

    public RuntimeTextInputLayoutValidator(@NonNull TextInputLayoutWithCustomErrorText layout,
                                           @StringRes int errorTextResId) {
        this(layout, layout.getResources().getString(errorTextResId));
    }

    public RuntimeTextInputLayoutValidator(@NonNull TextInputLayoutWithCustomErrorText layout,
                                           @NonNull String errorText) {
        this.layout = layout;
        this.errorText = errorText;
        syncErrorText();
        // Reads the layout's EditText, so it must already be attached. isValidInput runs here,
        // before any subclass constructor body.
        applyValidation(layout.getEditText().getText().toString());
        // Only the error listener is registered here; the caller must add this as a TextWatcher
        // for afterTextChanged to run.
        layout.setOnErrorListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        syncErrorText();
        applyValidation(s.toString());
    }

    @Override
    public boolean onError(@Nullable CharSequence error) {
        // An empty or null error means the message was cleared elsewhere, so it is put back and
        // the style recomputed. True is returned only in this case.
        if (TextUtils.isEmpty(error)) {
            syncErrorText();
            applyValidation(layout.getEditText().getText().toString());
            return true;
        } else {
            return false;
        }
    }

    public final void syncErrorText() {
        // setError is called only when the shown error differs, so checks after each edit leave an
        // unchanged message alone.
        if (!TextUtils.equals(layout.getError(), this.errorText)) {
            layout.setError(this.errorText);
        }
    }

    public final void applyValidation(@Nullable String input) {
        if (isValidInput(layout, input)) {
            onValidInput(layout);
        } else {
            resetInput(layout);
        }
    }

    public abstract boolean isValidInput(TextInputLayout layout, @Nullable String input);

    public void onValidInput(TextInputLayout layout) {
        layout.setErrorTextAppearance(R.style.WTETextAppearance5_TILError_NoError);
        layout.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Normal);
        UIUtils.refreshDrawables(layout);
    }

    public void resetInput(TextInputLayout layout) {
        layout.setErrorTextAppearance(R.style.WTETextAppearance5_TILError_Empty);
        layout.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText);
        UIUtils.refreshDrawables(layout);
    }
}
