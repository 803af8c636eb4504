/*
 * Extends AdsCallback with setters for an array of ad entries and for a close listener, each of
 * which may be null.
 */
package com.zennezo.ui.view;

import androidx.annotation.Nullable;

import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.content.model.PregnancyFeed;

public interface NativeAdsCallback extends AdsCallback {
    void setAds(@Nullable PregnancyFeed.AbstractAdEntry<?>[] ads);
    void setOnNativeAdCloseListener(@Nullable OnNativeAdCloseListener listener);
}
