/*
 * Changes how the layout clears its error once a listener is set. An empty or null error then
 * makes the listener update and revalidate the field's current text, and super.setError is not
 * called. A non-empty error, or any error while no listener is set, goes to the normal setError.
 */
package com.zennezo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.forms.ErrorWatcher;

import com.google.android.material.textfield.TextInputLayout;

public class TextInputLayoutWithCustomErrorText extends TextInputLayout {
    public ScreenCallbacks errorTextListener;

    public TextInputLayoutWithCustomErrorText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setError(@Nullable CharSequence errorText) {
        if ((errorTextListener != null) && TextUtils.isEmpty(errorText)) {
            // The cast assumes the listener is an ErrorWatcher; any other ScreenCallbacks makes it
            // throw ClassCastException.
            ErrorWatcher errorWatcher = (ErrorWatcher) errorTextListener;
            errorWatcher.updateError();
            errorWatcher.validate(errorWatcher.layout.getEditText()
                    .getText()
                    .toString());
        } else {
            super.setError(errorText);
        }
    }

    public void setOnErrorListener(ScreenCallbacks listener) {
        this.errorTextListener = listener;
    }
}
