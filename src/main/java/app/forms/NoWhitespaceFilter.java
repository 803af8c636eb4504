/*
 * Rejects any input that contains whitespace; filters pairs it with a 999-character cap.
 */
package app.forms;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

final public class NoWhitespaceFilter implements InputFilter {

    public static final InputFilter[] filters = new InputFilter[]{
            new NoWhitespaceFilter(),
            new InputFilter.LengthFilter(999),
    };

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(source.charAt(i))) {
                // A single whitespace character becomes ""; a longer insertion is swapped for the
                // text it would replace, so pasting text with spaces leaves the field unchanged.
                return (end - start == 1) ? "" : new SpannableStringBuilder(dest, dstart, dend);
            }
        }
        // Null accepts the input as it is.
        return null;
    }
}
