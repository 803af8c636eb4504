/*
 * Accepts an edit only while the field would still parse as a number between min and max. For each
 * incoming character, it builds the text as it would read with the source inserted up to that
 * character. It parses that text as an int, long or double according to the type tag and compares
 * it with the bounds using the given comparator. A failed parse rejects the character.
 */
package app.forms;

import app.dispatch2.TaggedDispatcher;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Comparator;

final public class NumberRangeFilter implements InputFilter {
    /**
     * Tags 3, 4 and 5 select the parse in the switch below; any other kind is parsed as a double.
     */
    public static final TaggedDispatcher INT_TYPE = new TaggedDispatcher(3);
    public static final TaggedDispatcher LONG_TYPE = new TaggedDispatcher(4);
    public static final TaggedDispatcher DOUBLE_TYPE = new TaggedDispatcher(5);
    public final Number min;
    public final Number max;
    public final TaggedDispatcher type;
    public final Comparator comparator;

    public NumberRangeFilter(Number min, Number max, TaggedDispatcher type, Comparator comparator) {
        this.min = min;
        this.max = max;
        this.type = type;
        this.comparator = comparator;
    }

    public static NumberRangeFilter upTo(double max) {
        // With upTo(100) and a numeric comparator, typing 0 after "5" gives "50", which is kept,
        // while a further 0 gives "500", which is dropped.
        return new NumberRangeFilter(0.0, max, DOUBLE_TYPE, new SwitchComparator(1));
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder spell = null;
        int j = 0;
        // Deletions have an empty source, so the loop is skipped and null lets them through.
        for (int i = start; i < end; i++) {
            boolean allowed = false;
            Comparator comparator = this.comparator;
            try {
                String t = dest.subSequence(0, dstart).toString() +
                        source.subSequence(start, i + 1) +
                        dest.subSequence(dend, dest.length());
                Number s;
                switch (type.getKind()) {
                    case 3: {
                        s = Integer.parseInt(t);
                        break;
                    }
                    case 4: {
                        s = Long.parseLong(t);
                        break;
                    }
                    default: {
                        s = Double.parseDouble(t);
                        break;
                    }
                }
                allowed = comparator.compare(s, min) >= 0 && comparator.compare(s, max) <= 0;
            } catch (NumberFormatException ignored) {
                // ignored
            }
            if (allowed) {
                j++;
            } else {
                if (spell == null) {
                    spell = new SpannableStringBuilder(source, start, end);
                    j = i - start;
                }
                spell.delete(j, j + 1);
            }
        }
        return spell;
    }
}
