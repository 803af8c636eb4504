/*
 * Builds the content adapter through its parent, then puts the daily tip on that adapter's article
 * as its title.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builds a daily tip's page: the tip's title row above its content paragraphs.
 */
public class DailyTipArticleBuilder extends ContentArticleBuilder {
    @Nullable
    public String dailyTip;

    public DailyTipArticleBuilder(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseArticleAdapter createAdapter() {
        BaseArticleAdapter adapter = super.createAdapter();
        // A null or empty tip leaves the article untitled, so the adapter makes no title row.
        if (!TextUtils.isEmpty(dailyTip)) {
            adapter.getArticle().setTitle(dailyTip);
        }
        return adapter;
    }

    public void setDailyTip(@Nullable String dailyTip) {
        this.dailyTip = dailyTip;
    }
}
