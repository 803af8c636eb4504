/*
 * Keeps digits and periods in typed or pasted text. When maxDecimals is zero or more, it also
 * drops any character that would leave more than maxDecimals characters after the first period of
 * the field's resulting text. The kept characters stay in order, and null is returned when nothing
 * is dropped.
 */
package com.zennezo.utils.validation;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class DigitsOrPeriodOnlyFilter implements InputFilter {

    /**
     * A negative value turns off the decimal limit; the no-argument constructor passes -1.
     */
    public final int maxDecimals;

    public DigitsOrPeriodOnlyFilter() {
        this(-1);
    }

    public DigitsOrPeriodOnlyFilter(int maxDecimals) {
        this.maxDecimals = maxDecimals;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder builder = null;
        int cnt = 0;
        for (int i = start; i < end; i++) {
            char ch = source.charAt(i);
            // The limit is checked on dest with the kept source characters, through i, spliced in at
            // the edit position.
            if (isAllowed(ch) && (builder == null
                    ? isWithinDecimalLimit(source, start, i + 1, dest, dstart, dend)
                    : isWithinDecimalLimit(builder, 0, cnt + 1, dest, dstart, dend))) {
                cnt++;
            } else {
                if (builder == null) {
                    builder = new SpannableStringBuilder(source, start, end);
                    cnt = i - start;
                }
                builder.delete(cnt, cnt + 1);
            }
        }
        return builder;
    }

    public boolean isAllowed(char character) {
        return Character.isDigit(character) || character == '.';
    }

    /**
     * Builds the text the field would hold and counts every character after its first period,
     * including text already after the edit point. Example with maxDecimals 2: with dest "1.2",
     * pasting "34" at the end keeps "3" ("1.23", 2 after the period) and drops "4" ("1.234", 3).
     */
    public final boolean isWithinDecimalLimit(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (maxDecimals >= 0) {
            String s = dest.subSequence(0, dstart).toString() +
                    source.subSequence(start, end) +
                    dest.subSequence(dend, dest.length());
            int periodIndex = s.indexOf('.');
            return periodIndex < 0 || s.length() - (periodIndex + 1) <= maxDecimals;
        } else {
            return true;
        }
    }
}
