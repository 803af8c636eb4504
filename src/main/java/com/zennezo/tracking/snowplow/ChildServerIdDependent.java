/*
 * Callback taking a stored event record and a child server id string.
 */
package com.zennezo.tracking.snowplow;

import androidx.annotation.NonNull;

public interface ChildServerIdDependent {
    void onChildIdReceived(
            @NonNull SnowplowEventsStorage.Data data,
            @NonNull String childServerId);

}
