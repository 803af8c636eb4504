package com.zennezo.ui.adapter.articles;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The builder of a baby guide page (screen 65537): a month-by-month article, so the guide screen
 * hands it the card callbacks and the video header callback.
 */
public class BabyGuideArticleBuilder extends MonthByMonthArticleBuilder {
    public BabyGuideArticleBuilder(@NonNull Context context) {
        super(context);
    }
}
