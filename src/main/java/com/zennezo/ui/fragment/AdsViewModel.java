/*
 * Holds ad state for a screen in an AndroidViewModel, so it outlives configuration changes: id
 * arrays, two groups with flags, ad entries and banner requests. clearAds drops the selection,
 * resets every flag, recycles each non-null entry and nulls both entry and request arrays while
 * keeping their lengths. onCleared runs clearAds when the ViewModel is destroyed.
 */
package com.zennezo.ui.fragment;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.zennezo.ad.BannerAdRequest;

import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;

import java.util.Arrays;

public class AdsViewModel extends AndroidViewModel {

    public int[] ids = new int[0];
    public int[] selectedIds;

    public int[][] groups = new int[2][];
    public boolean[] flags = new boolean[2];

    public DFPAdEntry[] adViews = new DFPAdEntry[0];

    public BannerAdRequest[] bannerRequests = new BannerAdRequest[0];

    public AdsViewModel(@NonNull Application application) {
        super(application);
    }

    public final void clearAds() {
        selectedIds = null;
        Arrays.fill(flags, false);
        // Recycling comes before the fill with null, since the references are lost afterwards.
        for (DFPAdEntry ad : this.adViews) {
            if (ad != null) {
                ad.recycle();
            }
        }
        Arrays.fill(this.adViews, null);
        Arrays.fill(this.bannerRequests, null);
    }

    @Override
    public final void onCleared() {
        clearAds();
    }
}
