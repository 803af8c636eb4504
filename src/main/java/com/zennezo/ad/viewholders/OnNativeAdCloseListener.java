package com.zennezo.ad.viewholders;

import androidx.annotation.NonNull;

import app.ads2.AdEntry;

/**
 * NativeAdViewHolder calls this only while initialized and holding a non-null ad.
 */
public interface OnNativeAdCloseListener {
    void onCloseAd(@NonNull AdEntry ad);
}
