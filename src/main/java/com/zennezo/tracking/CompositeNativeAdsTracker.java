/*
 * Fans native-ad click, appearance and destroy calls out to several trackers, so callers can hold
 * one tracker for all providers.
 */
package com.zennezo.tracking;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Hands each native-ad call to every provider's tracker, in the order of the tracker list.
 */
public final class CompositeNativeAdsTracker implements TrackingManager2.NativeAdsTracker {

    @NonNull
    public final List<TrackingManager2.NativeAdsTracker> trackers;

    public CompositeNativeAdsTracker(@NonNull List<TrackingManager2.NativeAdsTracker> trackers) {
        // The list is stored, not copied, so the caller's later edits change which trackers get
        // calls.
        this.trackers = trackers;
    }

    @Override
    public void click(@NonNull View view) {
        // A tracker that throws stops the loop, and the trackers after it miss that call.
        for (TrackingManager2.NativeAdsTracker tracker : trackers) {
            tracker.click(view);
        }
    }

    @Override
    public void trackAppear() {
        for (TrackingManager2.NativeAdsTracker tracker : trackers) {
            tracker.trackAppear();
        }
    }

    @Override
    public void destroy() {
        for (TrackingManager2.NativeAdsTracker tracker : trackers) {
            tracker.destroy();
        }
    }
}
