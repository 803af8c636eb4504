/*
 * Supplies native ads for a TipDetailFragment through the NativeAdController.Factory interface.
 * The strategy comes from an A/B test lookup using the fragment's context and event tracker. Each
 * view holder is created from a view type built from the ad, the strategy's layout type and a
 * cover flag. Closing an ad sends a hide-ad event only when TrackingManager reports the fragment's
 * tip as missing or inactive.
 */
package com.zennezo.ui.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

import com.zennezo.ad.NativeAdController;
import com.zennezo.ad.NativeAdFactory;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;

import app.tracking4.TrackingManager;

public final class HomeNativeAdFactory implements NativeAdController.Factory {

    public final TipDetailFragment fragment;

    public HomeNativeAdFactory(TipDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final NativeAdStrategy getNativeAdStrategy() {
        return NativeAdStrategyProvider
                .getABTestVersion(fragment.requireContext(), fragment.eventTracker);
    }

    @Override
    public final NativeAdViewHolder getNativeAdViewHolder(
            LayoutInflater layoutInflater,
            @Nullable AbstractAdEntry<?> ad,
            ViewGroup parentView,
            NativeAdStrategy nativeAdStrategy) {

        final TipDetailFragment fragment = this.fragment;
        // The cover flag is true when the fragment is in the ad test variant or the strategy
        // supports covers. The ad itself may be null.
        return NativeAdFactory.createNativeAdViewHolder(
                layoutInflater,
                NativeAdFactory
                        .getViewType(ad, nativeAdStrategy.getLayoutType(), fragment.isAdTestVariant || nativeAdStrategy.isCoverSupported()),
                parentView);
    }

    @Override
    public final void onCloseAd(AbstractAdEntry<?> ad) {
        final TipDetailFragment fragment = this.fragment;
        // A close on an active tip sends no hide event; the subtitle and description tag the event
        // when one is sent.
        if (TrackingManager.isMissingOrInactive(fragment.tip)) {
            fragment.getTracker().trackHideAd(fragment.getDescription(), fragment.getSubtitle());
        }
    }
}
