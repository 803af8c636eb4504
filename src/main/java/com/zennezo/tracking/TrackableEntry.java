package com.zennezo.tracking;

/**
 * Lets an entry opt out of tracking.
 */
public interface TrackableEntry {

    /**
     * Indicates whenever tracking allowed.
     * @return {@code true} if tracking allowed, {@code false} otherwise.
     */
    boolean isTrackingAllowed();
}
