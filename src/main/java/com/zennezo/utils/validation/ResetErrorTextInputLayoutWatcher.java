/*
 * Clears a TextInputLayout's error as soon as its text changes length, and can also turn off the
 * error area and restore the normal hint style. The layout is held through a WeakReference, so the
 * watcher does not keep it from being collected and does nothing once it is gone.
 */
package com.zennezo.utils.validation;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;

public class ResetErrorTextInputLayoutWatcher implements TextWatcher {
    public final WeakReference<TextInputLayout> layoutRef;
    public final boolean clearErrorOnReset;
    public final boolean resetHintAppearance;

    public ResetErrorTextInputLayoutWatcher(TextInputLayout layout) {
        // By default the error area stays enabled and the hint style is left as it is.
        this(layout, false, false);
    }

    public ResetErrorTextInputLayoutWatcher(TextInputLayout layout, boolean resetHintAppearance) {
        this(layout, false, resetHintAppearance);
    }

    public ResetErrorTextInputLayoutWatcher(TextInputLayout layout, boolean clearErrorOnReset, boolean resetHintAppearance) {
        this.layoutRef = new WeakReference<>(layout);
        this.clearErrorOnReset = clearErrorOnReset;
        this.resetHintAppearance = resetHintAppearance;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only edits that change the length count. Typing a character (before 0, count 1) clears
        // the error, while replacing one selected character with another (before 1, count 1)
        // leaves it.
        if (count != before) {
            final TextInputLayout layout = getView();
            if (layout != null) {
                layout.setError(null);
                if (resetHintAppearance) {
                    layout.setHintTextAppearance(R.style.WTETextAppearance5_Hint_EditText_Normal);
                }
                if (clearErrorOnReset) {
                    layout.setErrorEnabled(false);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public TextInputLayout getView() {
        return layoutRef.get();
    }
}
