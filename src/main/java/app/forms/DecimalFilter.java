package app.forms;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

final public class DecimalFilter implements InputFilter {
    /**
     * The maximum number of decimal digits after the point. A negative value means unlimited.
     */
    public final int maxDecimals;


    public DecimalFilter(int maxDecimals) {
        this.maxDecimals = maxDecimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int j = 0;
        SpannableStringBuilder spell = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean allowed;
            // Only digits and '.' get as far as the decimal check.
            if (!Character.isDigit(c) && c != '.') {
                allowed = false;
            } else if (maxDecimals < 0) {
                allowed = true;
            } else {
                // check before/after decimal
                String aft;
                // The text is rebuilt as it would read with the kept source up to i inserted, and
                // the digits after the first point are counted.
                String before = dest.subSequence(0, dstart).toString();
                aft = dest.subSequence(dend, dest.length()).toString();
                String t = before + (spell == null ? source.subSequence(start, i + 1) : spell.subSequence(0, j + 1)) + aft;
                int k = t.indexOf('.');
                // For example, with dest "1.2" and maxDecimals 1, typing "5" at the end gives
                // "1.25", which has 2 decimals and is rejected.
                allowed = k < 0 || t.length() - k - 1 <= maxDecimals;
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
