/*
 * Getter and setter pairs for three builder settings: a nullable product callback, a nullable ads
 * tracking provider, and whether inline product carousels are enabled.
 */
package com.zennezo.ui.adapter.articles;

import androidx.annotation.Nullable;

import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.NativeProductsCallback;

public interface ProductCarouselBuilder {
    @Nullable
    NativeProductsCallback getRecommendedProductsCallback();
    void setRecommendedProductsCallback(@Nullable NativeProductsCallback callback);

    @Nullable
    AdsTrackingInfoProvider getTrackingInfoProvider();
    void setTrackingInfoProvider(@Nullable AdsTrackingInfoProvider provider);

    boolean isInlineProductCarouselsEnabled();
    void setInlineProductCarouselsEnabled(boolean enabled);
}
