/*
 * Clears a TextView's error whenever an edit changes the text's length. The view is held weakly,
 * so the watcher does not keep it alive and does nothing after it has been collected.
 */
package com.zennezo.utils.validation;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ResetErrorTextWatcher implements TextWatcher {
    public final WeakReference<TextView> viewRef;

    public ResetErrorTextWatcher(TextView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A same-length replacement, such as swapping one selected character for another, leaves
        // the error in place.
        if (count != before) {
            final TextView view = getView();
            if (view != null) {
                view.setError(null);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public TextView getView() {
        return viewRef.get();
    }
}
