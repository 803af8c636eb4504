/*
 * Native ad callback with the same placement as the banner variant: ad count and position search
 * both come from YourBabyBodyAdPositionHelper, and the given NativeAdStrategy goes to the base
 * class.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;

public class YourBabyBodyNativeAdCallback extends NativeAdCallback {
    public YourBabyBodyNativeAdCallback(
            @NonNull Context context,
            @NonNull NativeAdStrategy adsStrategy) {
        super(YourBabyBodyAdPositionHelper.ADS_COUNT, adsStrategy);
    }

    @Override
    public int onFindAdPosition(@NonNull ViewGroup parent, int attempt, int lastPosition) {
        return YourBabyBodyAdPositionHelper.onFindAdPosition(parent, attempt, lastPosition);
    }
}
