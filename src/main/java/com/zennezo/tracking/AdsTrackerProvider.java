package com.zennezo.tracking;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.zennezo.content.model.PregnancyFeed;

/**
 * A tracker that measures ads. TrackingManager2 collects every tracker of its list that implements
 * this and asks each one for its own banner, IMA and native-ad tracker, which the build*Tracker
 * methods then wrap in one composite.
 */
public interface AdsTrackerProvider {

    @NonNull
    TrackingManager2.BannerTracker createBannerTracker(@NonNull Context context,
                                                       @NonNull AdManagerAdView banner);

    @NonNull
    TrackingManager2.ImaTracker createImaTracker(@NonNull Context context);

    @NonNull
    TrackingManager2.NativeAdsTracker createNativeAdsTracker(@NonNull Context context,
                                                             @NonNull View view,
                                                             @NonNull PregnancyFeed.AbstractAdEntry<?> adEntry);
}
