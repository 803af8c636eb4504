/*
 * Relays two events to the owner. A network availability change to true makes the owner call
 * maybeInitLoader with its loader manager and false, and a change to false is ignored. Closing a
 * native ad records a hide-ad event with Search as both arguments.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.viewholders.OnNativeAdCloseListener;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.network.NetworkAvailabilityListener;

public final class SearchAdCloseListener implements NetworkAvailabilityListener, OnNativeAdCloseListener {

    public final SearchResultsFragment2<?, ?> owner;

    public SearchAdCloseListener(SearchResultsFragment2<?, ?> owner) {
        this.owner = owner;
    }

    @Override
    public void onAvailabilityChanged(boolean success) {
        final SearchResultsFragment2<?, ?> owner = this.owner;
        if (success) {
            owner.maybeInitLoader(loader2.LoaderManager.getInstance(owner), false);
        }
    }

    @Override
    public void onCloseAd(AbstractAdEntry<?> ad) {
        owner.getTracker().trackHideAd("Search", "Search");
    }
}
