/*
 * Declares the user actions of the recommended-product rows.
 * NativeArticleRecommendedProductsAdapter passes one instance, possibly null, to its title-card
 * and product holders, while ad holders get none. Each method receives the clicked view plus the
 * article, product, review or link it concerns.
 */
package com.zennezo.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.content.NativeProduct;
import com.zennezo.content.ProductCommunityReview;
import com.zennezo.content.model.articles.NativeArticle;

public interface NativeProductsCallback {
    void onProductClick(
            @NonNull View view,
            @NonNull NativeArticle article,
            @NonNull NativeProduct product,
            int position);

    void onProductReviewClick(
            @NonNull View view,
            @NonNull ProductCommunityReview productCommunityReview);

    void onProductSeeAll(
            @NonNull View view,
            @NonNull NativeArticle article);

    void onProductAddToRegistryClick(
            @NonNull View view,
            @NonNull NativeArticle article,
            @NonNull NativeProduct product,
            int position);

    void onExpandCard(@NonNull View view,
                      int postitionInAdapter,
                      int originalPosition,
                      boolean expand);

    void onSecondaryLinkClick(@NonNull View view, String link);
}
