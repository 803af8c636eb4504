package com.zennezo.tracking;

import androidx.annotation.Nullable;

/** A tracker told the referrer of the deep link the app was opened with. */
public interface AppLifecycleListener {
    void onDeepLinkingReferrer(@Nullable String referrer);
}
