/*
 * Supplies optional screen, section and sub-source labels for tracking an item.
 */
package com.zennezo.tracking;

import androidx.annotation.Nullable;

public interface Trackable {

    @Nullable
    String getTrackingSubSource();

    @Nullable
    String getTrackingSection();

    @Nullable
    String getTrackingScreen();

}
