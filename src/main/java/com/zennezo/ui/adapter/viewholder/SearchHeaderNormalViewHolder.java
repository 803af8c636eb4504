/*
 * Builds a styled spannable from a search query and binds it into a single-text row through a
 * string template. The static helper is also called by the default header holder, so both headers
 * style the query the same way. bindView expands its own template with that spannable and passes
 * the result to SimpleTextViewHolder.bindView.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class SearchHeaderNormalViewHolder extends SimpleTextViewHolder {

    /**
     * Applies bold style, the theme's tertiary text color and a fixed pixel size across the whole
     * query. A null query returns an empty SpannableString rather than null.
     */
    @NonNull
    public static SpannableString getSpannedQueryText(Context context, @Nullable String query) {
        int fontColor = UIUtils.getThemedAttributeColor(context, android.R.attr.textColorTertiary);
        if (query != null) {
            SpannableString queryText = new SpannableString(query);
            // Only the style flags of the bundled bold font reach the text, through StyleSpan; the
            // typeface object itself is not applied.
            Typeface boldTf = ResourcesCompat.getFont(context, R.font.montserrat_bold);
            queryText.setSpan(
                    new StyleSpan(boldTf.getStyle()),
                    0, query.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
            queryText.setSpan(
                    new ForegroundColorSpan(fontColor),
                    0, query.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
            queryText.setSpan(
                    new AbsoluteSizeSpan(
                            context.getResources().getDimensionPixelSize(R.dimen.query_text_size)
                    ),
                    0, query.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            );
            return queryText;
        } else {
            return SpannableString.valueOf("");
        }
    }

    public SearchHeaderNormalViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * TextUtils.expandTemplate replaces the template's ^1 placeholder with the styled query and
     * keeps its spans in the expanded text.
     */
    public void bindView(@Nullable String query) {
        Resources res = itemView.getResources();
        CharSequence fmt = res.getText(R.string.search_header_normal_query_template);
        Context context = itemView.getContext();
        SpannableString queryText = getSpannedQueryText(context, query);
        super.bindView(TextUtils.expandTemplate(fmt, queryText));
    }
}
