/*
 * Callback for dismissing a banner ad, given the request behind it.
 */
package com.zennezo.ad.viewholders;

import androidx.annotation.NonNull;

import com.zennezo.ad.BannerAdRequest;

public interface OnBannerAdCloseListener {
    void onCloseBannerAd(@NonNull BannerAdRequest adRequest);
}
