/*
 * Removes each character that the subclass's isAllowed rejects from text being typed or pasted,
 * keeping the remaining characters in their order.
 */
package com.zennezo.utils.validation;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public abstract class AllowedCharacterFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder builder = null;
        int cnt = 0;
        for (int i = start; i < end; i++) {
            char ch = source.charAt(i);
            if (isAllowed(ch)) {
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

    public abstract boolean isAllowed(char ch);
}
