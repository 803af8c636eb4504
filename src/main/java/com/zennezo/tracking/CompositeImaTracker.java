package com.zennezo.tracking;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.ads.interactivemedia.v3.api.AdsManager;

import java.util.List;

/**
 * Hands the loaded IMA ads manager to every provider's tracker, in the order of the tracker list.
 */
public final class CompositeImaTracker implements TrackingManager2.ImaTracker {

    @NonNull
    public final List<TrackingManager2.ImaTracker> trackers;

    public CompositeImaTracker(@NonNull List<TrackingManager2.ImaTracker> trackers) {
        this.trackers = trackers;
    }

    @Override
    public void onAdsManagerLoaded(@NonNull AdsManager adsManager, @NonNull ViewGroup adContainer) {
        for (TrackingManager2.ImaTracker tracker : trackers) {
            tracker.onAdsManagerLoaded(adsManager, adContainer);
        }
    }
}
