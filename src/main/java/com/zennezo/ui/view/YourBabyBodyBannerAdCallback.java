/*
 * Banner ad callback that places its single ad by passing the position search to
 * YourBabyBodyAdPositionHelper, with its ad count taken from that helper's ADS_COUNT.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.ViewLifecycleProvider;

public class YourBabyBodyBannerAdCallback extends BannerAdCallbackBase {
    public YourBabyBodyBannerAdCallback(
            @NonNull Context context,
            @NonNull ViewLifecycleProvider viewLifecycleProvider) {
        super(YourBabyBodyAdPositionHelper.ADS_COUNT, viewLifecycleProvider);
    }

    @Override
    public int onFindAdPosition(@NonNull ViewGroup parent, int attempt, int lastPosition) {
        return YourBabyBodyAdPositionHelper.onFindAdPosition(parent, attempt, lastPosition);
    }
}
