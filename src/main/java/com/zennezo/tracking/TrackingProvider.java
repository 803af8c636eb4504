package com.zennezo.tracking;

import androidx.annotation.NonNull;

/**
 * An interface with a method to provide {@link TrackingManager2}.
 */
public interface TrackingProvider {
    /**
     * Implementations must never return null, as the annotation declares.
     */
    @NonNull
    TrackingManager2 getTrackingManager();
}
