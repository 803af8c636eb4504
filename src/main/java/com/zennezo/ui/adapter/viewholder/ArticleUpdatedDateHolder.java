/*
 * Formats an article's last-updated timestamp with the adapter's date format, wraps it in the
 * date_updated_pattern string and writes it to the item's text1 view.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.ui.adapter.articles.BaseArticleAdapter;
import com.zennezo.utils.DateFormatUtils;
import com.qualalia.view.R;

/**
 * View holder showing the date an article was last updated.
 */
public class ArticleUpdatedDateHolder extends RecyclerView.ViewHolder {

    public final TextView dateView;

    public ArticleUpdatedDateHolder(View itemView) {
        super(itemView);
        dateView = itemView.findViewById(android.R.id.text1);
    }

    public final String getDateText(NativeArticle article) {
        Context ctx = itemView.getContext();
        long time = article.getLastUpdatedDate();
        // Long.MIN_VALUE marks a missing date. In that case null is returned and bind() clears the
        // view instead of formatting the minimum long.
        if (time != Long.MIN_VALUE) {
            String text = DateFormatUtils.formatDate(BaseArticleAdapter.getDateFormat(ctx), time);
            return ctx.getString(R.string.date_updated_pattern, text);
        }
        return null;
    }

    public void bind(@NonNull NativeArticle article) {
        dateView.setText(getDateText(article));
    }
}
