/*
 * Leaves only afterTextChanged to subclasses; the before and on-change callbacks are final and do
 * nothing.
 */
package app.ui.widgets;

import android.text.TextWatcher;

public abstract class NoOpTextWatcher implements TextWatcher {
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // NO-OP;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // NO-OP;
    }
}
