/*
 * Places recommended product ads into the feed adapter's slots and rebuilds the feed only when the
 * slot array actually changes. On a loading error it destroys the loader that failed.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.ui.NavigationUtils;

import app.adapter2.ModuleAdapter;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

import java.util.Arrays;
import java.util.List;

public final class RecommendedAdsListener4 implements RecommendedProductAdLoaderCallback.Listener {

    public final ParentingFeedFragment fragment;

    public RecommendedAdsListener4(ParentingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAds(final int loaderId, List ads) {
        ModuleAdapter adapter = fragment.feedAdapter;
        int length = adapter.moduleCounts.length;
        // One slot per module count. Each ad goes into the slot given by its sortOrder, ads beyond
        // the end are dropped, and a later ad replaces an earlier one with the same sortOrder.
        // Example: length 3 and sortOrders 0, 2 and 5 give [a, null, b].
        AbstractAdEntry<?>[] entries = new AbstractAdEntry<?>[length];
        if (ads != null) {
            for (AbstractAdEntry<?> item : (List<AbstractAdEntry<?>>) ads) {
                final int prio = item.sortOrder;
                if (length > prio) {
                    entries[prio] = (AbstractAdEntry<?>) item;
                }
            }
        }
        // A null ad list still yields an all-null array, which clears previously set ads if any
        // were present.
        if (!Arrays.equals(entries, adapter.recommendedAds)) {
            adapter.recommendedAds = entries;
            adapter.rebuildItems();
        }
    }

    @Override
    public final void onError(int id, Exception e) {
        final ParentingFeedFragment fragment = this.fragment;
        NavigationUtils.destroyLoader(fragment.getLoaderManagerHelper(), id);
    }
}
