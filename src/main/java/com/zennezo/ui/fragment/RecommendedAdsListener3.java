/*
 * Places recommended product ads into the feed adapter's promo slots. onAds builds an array sized
 * to the adapter's moduleCounts and puts each ad at the index given by its sortOrder. It swaps the
 * array in and rebuilds only when the array differs from the current one. onError destroys the
 * loader with the failing id.
 */
package com.zennezo.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter2.ModuleAdapter;
import com.zennezo.ad.RecommendedProductAdLoaderCallback;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class RecommendedAdsListener3 implements RecommendedProductAdLoaderCallback.Listener {
    public final ParentingFeedFragment fragment;

    public RecommendedAdsListener3(@NonNull ParentingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAds(int i, @Nullable List list) {
        ParentingFeedFragment fragment = this.fragment;
        ModuleAdapter moduleAdapter = fragment.feedAdapter;
        int adsLen = moduleAdapter.moduleCounts.length;
        AbstractAdEntry<?>[] ads = new AbstractAdEntry<?>[adsLen];
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                AbstractAdEntry<?> contentEntry = (AbstractAdEntry<?>) it.next();
                int priority = contentEntry.sortOrder;
                // An ad whose sortOrder is not below the slot count is dropped, so with 3 slots an
                // ad with sortOrder 5 is skipped; a later ad with the same sortOrder replaces an
                // earlier one.
                if (adsLen > priority) {
                    ads[priority] = (AbstractAdEntry<?>) contentEntry;
                }
            }
        }
        // Arrays.equals compares slot by slot, so a repeat delivery of equal ads causes no
        // rebuild.
        if (!Arrays.equals(ads, moduleAdapter.promoAds)) {
            moduleAdapter.promoAds = ads;
            moduleAdapter.rebuildItems();
        }
    }

    @Override
    public final void onError(int i, @Nullable Exception exc) {
        NavigationUtils.destroyLoader(fragment.getLoaderManagerHelper(), i);
    }
}
