package com.zennezo.tracking;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Hands each banner call to every provider's tracker, in the order of the tracker list.
 */
public final class CompositeBannerTracker implements TrackingManager2.BannerTracker {

    @NonNull
    public final List<TrackingManager2.BannerTracker> trackers;

    public CompositeBannerTracker(@NonNull List<TrackingManager2.BannerTracker> trackers) {
        this.trackers = trackers;
    }

    @Override
    public void onAdLoaded() {
        for (TrackingManager2.BannerTracker tracker : trackers) {
            tracker.onAdLoaded();
        }
    }

    @Override
    public void destroy() {
        for (TrackingManager2.BannerTracker tracker : trackers) {
            tracker.destroy();
        }
    }
}
