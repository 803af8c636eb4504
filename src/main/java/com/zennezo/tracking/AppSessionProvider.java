package com.zennezo.tracking;

import androidx.annotation.NonNull;

/** The tracker that owns the app session id reported with events. */
public interface AppSessionProvider {
    @NonNull
    String getAppSessionUid();
}
