/*
 * Filters typed or pasted text one character at a time through the subclass's isAllowed test. It
 * returns null to accept the input unchanged, or a copy of the source with the rejected characters
 * removed.
 */
package app.forms;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public abstract class CharacterFilter implements InputFilter {

    public abstract boolean isAllowed(char c);

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder spell = null;
        int j = 0;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isAllowed(c)) {
                j++;
            } else {
                if (spell == null) {
                    spell = new SpannableStringBuilder(source, start, end);
                    // All earlier characters passed, so j = i - start here; with a letters-only
                    // rule, "a1b" deletes index 1 and returns "ab".
                    j = i - start;
                }
                spell.delete(j, j + 1);
            }
        }
        return spell;
    }

}
