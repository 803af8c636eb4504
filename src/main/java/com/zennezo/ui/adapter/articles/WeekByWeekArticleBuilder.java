package com.zennezo.ui.adapter.articles;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The builder of a week-by-week article (content type 196609; the plain native article layout).
 */
public class WeekByWeekArticleBuilder extends BaseArticleBuilder2 {
    public WeekByWeekArticleBuilder(@NonNull Context context) {
        super(context);
    }
}
