/*
 * Places recommended product ads into the PregnancyModeAdapter by their sortOrder and rebuilds it
 * only when the placement changes; on error it destroys the loader whose id is the operation.
 */
package com.zennezo.ui.fragment;

import app.adapter2.PregnancyModeAdapter;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.ui.NavigationUtils;

import java.util.Arrays;
import java.util.List;

public final class RecommendedAdListener implements RecommendedProductAdLoaderCallback.Listener {

    public final PregnancySummaryFragment owner;

    @Override
    public final void onAds(int operation, List entries) {
        PregnancyModeAdapter d = this.owner.adapter;
        // One slot per module; e.g. with 3 modules and sortOrders 0, 2 and 5, the result is [a,
        // null, b] and the entry at 5 is dropped.
        AbstractAdEntry<?>[] newEntries = new AbstractAdEntry<?>[d.moduleStarts.length];
        // A null list yields all-null slots, which replaces any previous placement.
        if (entries != null) {
            for (AbstractAdEntry<?> ad : (List<AbstractAdEntry<?>>) entries) {
                int index = ad.sortOrder;
                if (newEntries.length > index) {
                    // When two entries share a sortOrder, the later one wins.
                    newEntries[index] = ad;
                }
            }
        }
        // Arrays.equals compares element by element with equals, so an equal placement skips the
        // rebuild.
        if (!Arrays.equals(newEntries, d.recommendedItemsAlt)) {
            d.recommendedItemsAlt = newEntries;
            d.rebuildItems();
        }
    }

    @Override
    public final void onError(int operation, Exception error) {
        String traceTag = PregnancySummaryFragment.TAG;
        // The operation value is used directly as the loader id.
        NavigationUtils.destroyLoader(this.owner.getJournalLoaderManager(), operation);
    }

    public RecommendedAdListener(PregnancySummaryFragment owner) {
        this.owner = owner;
    }
}
