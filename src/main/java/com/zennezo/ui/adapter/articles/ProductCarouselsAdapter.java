/*
 * Contract for an adapter that exposes its product callback and tracking provider. It accepts a
 * product carousel article or an array of ad entries for a list position, and setProductCarousel
 * returns a boolean.
 */
package com.zennezo.ui.adapter.articles;

import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.NativeProductsCallback;

public interface ProductCarouselsAdapter {
    @Nullable
    NativeProductsCallback getProductCallback();
    @Nullable
    AdsTrackingInfoProvider getTrackingInfoProvider();
    boolean setProductCarousel(int position, @Nullable NativeArticle article);
    void setProductCarouselAds(int position, @Nullable PregnancyFeed.AbstractAdEntry[] entries);
}
