/*
 * Places recommended product ads into a PregnancySummaryFragment's adapter, one slot per entry of
 * moduleStarts. onAds builds a fresh array and hands it to the adapter only when it differs from
 * the current one. onError removes the failed loader from the fragment's journal loader manager.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.ui.NavigationUtils;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.adapter2.PregnancyModeAdapter;

import java.util.Arrays;
import java.util.List;

public final class RecommendedAdsListener implements RecommendedProductAdLoaderCallback.Listener {

    public final PregnancySummaryFragment fragment;

    public RecommendedAdsListener(PregnancySummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAds(int requestId, final List entries) {
        final PregnancyModeAdapter modeAdapter = fragment.adapter;
        // One slot per module start. Slots without an entry stay null, and a null list leaves all
        // of them null.
        final AbstractAdEntry<?>[] items = new AbstractAdEntry<?>[modeAdapter.moduleStarts.length];
        if (entries != null) {
            for (AbstractAdEntry<?> r : (List<AbstractAdEntry<?>>) entries) {
                // Each entry goes into the slot given by its sortOrder. Entries whose sortOrder is
                // at or past the end are dropped, and a later entry with the same sortOrder
                // replaces an earlier one.
                if (items.length > r.sortOrder) {
                    items[r.sortOrder] = (AbstractAdEntry<?>) r;
                }
            }
        }
        // Arrays.equals compares the slots element by element, so an identical result causes no
        // rebuild.
        if (!Arrays.equals(items, modeAdapter.recommendedItems)) {
            modeAdapter.recommendedItems = items;
            modeAdapter.rebuildItems();
        }
    }

    @Override
    public final void onError(int requestId, Exception e) {
        NavigationUtils.destroyLoader(fragment.getJournalLoaderManager(), requestId);
    }
}
