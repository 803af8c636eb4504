/*
 * Supplies the base builder with a TrimesterArticleAdapter, so a trimester article gets its own
 * adapter while its article data, callbacks and providers still come from the base builder's
 * getters.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Builds a trimester article: a {@link TrimesterArticleAdapter}, whose header holds the trimester
 * title and date rows.
 */
public class TrimesterArticleBuilder extends BaseArticleBuilder2 {
    public TrimesterArticleBuilder(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseArticleAdapter createAdapter() {
        // The new adapter passes through configureAdapter, and its result is what the caller gets.
        return configureAdapter(new TrimesterArticleAdapter(
                getContext(),
                getArticle(),
                getParagraphs(),
                getLinkCallback(),
                getActionListener(),
                getLifecycleProvider(),
                getRecommendedProductsCallback(),
                getTrackingInfoProvider(),
                getPromoModuleCallback()));
    }
}
