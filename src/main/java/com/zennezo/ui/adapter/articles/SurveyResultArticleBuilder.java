package com.zennezo.ui.adapter.articles;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The builder of a survey's result article (the plain native article layout).
 */
public class SurveyResultArticleBuilder extends BaseArticleBuilder2 {
    public SurveyResultArticleBuilder(@NonNull Context context) {
        super(context);
    }
}
