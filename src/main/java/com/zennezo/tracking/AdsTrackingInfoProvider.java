/*
 * Page tracking parameters, extended with an optional ad unit identifier.
 */
package com.zennezo.tracking;

import androidx.annotation.Nullable;

public interface AdsTrackingInfoProvider extends TrackingPageParams {
    @Nullable String getAdUnitId();
}
