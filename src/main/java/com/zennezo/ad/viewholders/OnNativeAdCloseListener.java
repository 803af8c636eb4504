/*
 * Callback that the native ad close button calls with the ad entry currently bound.
 */
package com.zennezo.ad.viewholders;

import androidx.annotation.NonNull;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

public interface OnNativeAdCloseListener {
    void onCloseAd(@NonNull AbstractAdEntry<?> ad);
}
