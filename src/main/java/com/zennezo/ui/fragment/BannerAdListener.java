/*
 * Routes two feed events of a NativeArticleFragment. A tap on a promo item opens the deep link
 * built from that item's position, and closing a banner ad is reported to the tracker. Both paths
 * send tracking only while the fragment is displayable.
 */
package com.zennezo.ui.fragment;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.OnBannerAdCloseListener;

import content.articles.PromoTrackerInfo;
import app.deeplink.DeepLinkHandler;
import app.feed.ui.ItemEventListener;

public final class BannerAdListener implements ItemEventListener, OnBannerAdCloseListener {
    public final NativeArticleFragment fragment;

    public BannerAdListener(NativeArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemEvent(int position, @NonNull PromoTrackerInfo trackerInfo) {
        NativeArticleFragment f = fragment;
        DeepLinkHandler handler = new DeepLinkHandler();
        handler.setProviderData(f);
        handler.uri = NativeArticleFragment.getFeedingUri(position);
        Intent intent = handler.buildViewIntent(f.requireContext());
        // When the handler cannot build an intent for the URI, no activity is started and no tap
        // is tracked.
        if (intent != null) {
            f.startActivity(intent);
            if (f.isDisplayable()) {
                f.getTracker().trackPromoTap(f, position);
            }
        }
    }

    @Override
    public void onCloseBannerAd(@NonNull BannerAdRequest adRequest) {
        NativeArticleFragment f = fragment;
        if (f.isDisplayable()) {
            f.getTracker().trackHideAd(f.getDescription(), f.getSubtitle());
        }
    }
}
