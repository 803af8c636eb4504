/*
 * Lets a NativeAdController build ad views for a FeedingAdController. The strategy comes from the
 * owner, and the view holder type is chosen from the ad entry, the strategy's layout type and
 * whether a cover image should show. A close event is passed on to the owner's onAdClosed.
 */
package com.zennezo.ui.feeding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdController;
import com.zennezo.ad.NativeAdFactory;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

public final class FeedingNativeAdFactory implements NativeAdController.Factory {
    public final FeedingAdController owner;

    public FeedingNativeAdFactory(FeedingAdController feedingAdController) {
        this.owner = feedingAdController;
    }

    @Override // com.zennezo.ad.NativeAdController.Factory
    public final NativeAdStrategy getNativeAdStrategy() {
        return this.owner.getAdStrategy();
    }

    @Override // com.zennezo.ad.NativeAdController.Factory
    public final NativeAdViewHolder getNativeAdViewHolder(LayoutInflater layoutInflater, AbstractAdEntry<?> adEntry, ViewGroup viewGroup, NativeAdStrategy strategy) {
        // Whether a cover image shows depends on both the strategy and this particular entry.
        boolean shouldDisplayCoverImage = AdUtils.shouldDisplayCoverImage(strategy, adEntry);
        return NativeAdFactory.createNativeAdViewHolder(layoutInflater, NativeAdFactory.getViewType(adEntry, strategy.getLayoutType(), shouldDisplayCoverImage), viewGroup);
    }

    @Override // com.zennezo.ad.NativeAdController.Factory
    public final void onCloseAd(AbstractAdEntry<?> adEntry) {
        this.owner.onAdClosed();
    }
}
