package com.zennezo.ui.fragment;

import com.zennezo.ad.viewholders.OnNativeAdCloseListener;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import network.RefreshRequestListener;

/**
 * Forwards refresh and native-ad close events to the owning search fragment.
 */
public final class SearchAdCloseListener implements RefreshRequestListener, OnNativeAdCloseListener {

    public final SearchResultsFragment owner;

    public SearchAdCloseListener(SearchResultsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefreshRequested(boolean success) {
        final SearchResultsFragment owner = this.owner;
        // A failed refresh leaves the current results alone; only a success re-initialises the
        // loader.
        if (success) {
            owner.maybeInitLoader(androidx.loader.app.LoaderManager.getInstance(owner), false);
        }
    }

    @Override
    public void onCloseAd(AbstractAdEntry<?> ad) {
        owner.getTracker().trackSearchClose("Search", "Search");
    }
}
