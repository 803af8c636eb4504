/*
 * Lets promo modules report clicks and ask for the active child id.
 */
package com.zennezo.promomodule;

import androidx.annotation.NonNull;

public interface FeedPromoModuleCallback {

    void onPromoModuleClick(@NonNull final String anchorLink);

    long getActiveChildId();
}
