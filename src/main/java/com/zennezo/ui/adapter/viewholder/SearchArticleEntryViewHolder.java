/*
 * Renders an article search result through the base community entry holder's bind hooks. The title
 * and description are set as plain text, and the category is placed into a string template in the
 * theme's tertiary text color. The icon hook does nothing, and the tertiary color is resolved once
 * when the holder is created.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennezo.content.model.Article;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

/**
 * A view holder which renders an {@link Article} search entry.
 */

public class SearchArticleEntryViewHolder extends CommunityEntryViewHolder<Article> {
    public final int tertiaryColor;

    public SearchArticleEntryViewHolder(View itemView, EntryClickListener<Article> listener) {
        // No Picasso instance is passed; onBindIcon below does nothing, so this holder loads no
        // image.
        super(itemView, itemView, null, listener, null);
        final Context context = itemView.getContext();
        tertiaryColor = UIUtils.getThemedAttributeColor(context, android.R.attr.textColorTertiary);
    }

    @Override
    public void onBindDescription(@NonNull TextView descriptionView, @NonNull Article entry) {
        descriptionView.setText(entry.getDescription());
    }

    @Override
    public void onBindSubtitle(TextView subtitleView, @NonNull Article entry) {
        final String category = entry.getCategory();
        // A null or empty category collapses the subtitle, and a non-empty one makes it visible
        // again on a recycled row.
        if (TextUtils.isEmpty(category)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            final SpannableString ss = new SpannableString(category);
            // The color span covers the whole category. expandTemplate puts the spanned text into
            // the template's placeholder, so only the category is tinted and the template text
            // keeps the view's own color.
            ss.setSpan(new ForegroundColorSpan(tertiaryColor), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            subtitleView.setText(TextUtils.expandTemplate(subtitleView.getResources().getText(R.string.search_articles_category_template), ss));
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindTitle(@NonNull TextView titleView, @NonNull Article entry) {
        titleView.setText(entry.getTitle());
    }

    @Override
    public void onBindIcon(ImageView tileView, Article entry) {
        // Search article entries show no icon.
    }
}
