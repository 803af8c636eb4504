/*
 * Rejects any typed or pasted text that contains whitespace, together with a 30-character limit.
 */
package com.zennezo.utils.validation;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public final class PasswordFilter implements InputFilter {
    public static final InputFilter[] FILTERS = new InputFilter[] {
        new PasswordFilter(),
        new InputFilter.LengthFilter(30)
    };

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(source.charAt(i))) {
                // A single whitespace keystroke becomes nothing. Longer input is replaced by the
                // dest text it would overwrite, so the field keeps its previous content.
                return end - start == 1 ? "" : new SpannableStringBuilder(dest, dstart, dend);
            }
        }
        return null;
    }
}
