package com.zennezo.ui.adapter.articles;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The builder of the feeding promo page's article (the plain native article layout).
 */
public class FeedingPromoArticleBuilder extends BaseArticleBuilder2 {
    public FeedingPromoArticleBuilder(@NonNull Context context) {
        super(context);
    }
}
