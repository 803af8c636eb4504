package com.zennezo.ui.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.OnBannerAdCloseListener;

/**
 * Adds banner setup to AdsCallback. Requests and the close listener may be cleared with null;
 * getAdSizes must return a non-null array for every position.
 */
public interface BannerAdsCallback extends AdsCallback {
    /**
     * Set banner ads requests.
     * @param requests banner requests.
     */
    void setRequests(@Nullable BannerAdRequest[] requests);

    /**
     * Set listener to handle an ad was closed by a user
     * @param listener a listener.
     */
    void setOnBannerAdCloseListener(@Nullable OnBannerAdCloseListener listener);

    /**
     * Get possible ad view sizes for a position in a feed.
     * @param position position in a feed.
     * @return possible ad view sizes.
     */
    @NonNull
    AdSize[] getAdSizes(int position);
}
