/*
 * Holds a TextHolder2 row and offers a static helper that builds a styled SpannableString from a
 * context and some text. The helper spans the whole text with three things: the style of a loaded
 * font, the theme's tertiary text colour and a fixed pixel size from a dimension resource.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.color.FontLoader;
import com.zennezo.utils.CommonUtils;

public final class StyledTextViewHolder extends TextHolder2 {
    public static @NonNull SpannableString createStyledText(@NonNull Context context, @Nullable String text) {
        int textColorTertiary = CommonUtils.getThemeColor(android.R.attr.textColorTertiary, context);
        SpannableString spannableString;
        // Null text returns an empty SpannableString with no spans, so callers never get null.
        // Empty text gets zero-length spans.
        if (text != null) {
            spannableString = new SpannableString(text);
            Typeface typeface = FontLoader.loadFont(2131296261, context);
            // Only the typeface's style flags, such as bold or italic, are applied; the font
            // family itself is not set on the text.
            spannableString.setSpan(new StyleSpan(typeface.getStyle()), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(textColorTertiary), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            int size = context.getResources().getDimensionPixelSize(2131166843);
            spannableString.setSpan(new AbsoluteSizeSpan(size), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = SpannableString.valueOf("");
        }
        return spannableString;
    }

    public StyledTextViewHolder(View itemView) {
        super(itemView);
    }
}
