/*
 * Clears a TextInputLayout's error as soon as an edit changes the text length. It can also reset
 * the hint style and turn the error state off.
 */
package app.forms;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;

final public class ErrorClearingWatcher implements TextWatcher {
    /**
     * The reference is weak, so the watcher does not keep the layout alive; once the layout is
     * collected, edits do nothing.
     */
    public final WeakReference layoutRef;
    public final boolean disableErrorState;
    public final boolean resetHintStyle;

    public ErrorClearingWatcher(TextInputLayout layout, boolean disableErrorState, boolean resetHintStyle) {
        layoutRef = new WeakReference(layout);
        this.disableErrorState = disableErrorState;
        this.resetHintStyle = resetHintStyle;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing one character gives before 0 and count 1, which clears the error; replacing one
        // character with another leaves it.
        if (count != before) {
            TextInputLayout layout = (TextInputLayout) layoutRef.get();
            if (layout != null) {
                layout.setError(null);
                if (resetHintStyle) {
                    layout.setHintTextAppearance(2132084203);
                }
                if (disableErrorState) {
                    layout.setErrorEnabled(false);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
