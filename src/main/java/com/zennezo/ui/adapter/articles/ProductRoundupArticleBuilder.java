/*
 * A builder subclass whose only change is to create a ProductRoundupArticleAdapter in place of the
 * parent's adapter.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;

import androidx.annotation.NonNull;

public class ProductRoundupArticleBuilder extends BaseArticleBuilder2 {
    public ProductRoundupArticleBuilder(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseArticleAdapter createAdapter() {
        // The builder's current values are passed in, so settings changed after this call do not
        // reach the returned adapter.
        return new ProductRoundupArticleAdapter(
                getContext(),
                getArticle(),
                getParagraphs(),
                getLinkCallback(),
                getActionListener(),
                getLifecycleProvider(),
                getRecommendedProductsCallback(),
                getTrackingInfoProvider(),
                getPromoModuleCallback());
    }
}
