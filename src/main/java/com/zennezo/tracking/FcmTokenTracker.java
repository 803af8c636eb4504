package com.zennezo.tracking;

import androidx.annotation.Nullable;

/** A tracker that takes the device's FCM token (TrackingManager2.onNewFcmToken hands it on). */
public interface FcmTokenTracker {
    void onNewFcmToken(@Nullable String token);
}
