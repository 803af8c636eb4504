/*
 * Static factory that picks which NativeAdStrategy a screen uses; every call builds a new
 * instance. The main feed's choice comes from the remote-config native ads layout type. Community,
 * search and symptoms screens get fixed variants.
 */
package com.zennezo.ad.viewholders.strategy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennezo.abtest.AbTestFlags;
import com.zennezo.abtest.RemoteConfigReader;

import app.imageloader.ImageLoader;

public final class NativeAdStrategyProvider {

    private NativeAdStrategyProvider() {
    }

    /**
     * Get ABTest-controlled version of displaying native ads.
     */
    @NonNull
    public static NativeAdStrategy getABTestVersion(@NonNull Context context,
                                                    @NonNull ImageLoader imageLoader) {
        AbTestFlags provider = RemoteConfigReader.getProvider(context);
        // Only layout type 5 selects V5; any other value falls back to V4.
        if (provider.getNativeAdsLayoutType() == 5) {
            return new NativeAdStrategyV5(context, imageLoader);
        } else {
            return new NativeAdStrategyV4(context, imageLoader);
        }
    }

    /**
     * Get Community version of displaying native ads.
     */
    @NonNull
    public static NativeAdStrategy getCommunity(@NonNull Context context,
                                                @NonNull ImageLoader imageLoader) {
        return new NativeAdStrategyCommunity(context, imageLoader);
    }

    /**
     * Get Search version of displaying native ads.
     */
    @NonNull
    public static NativeAdStrategy getSearch() {
        // Search takes no Context or image loader because its variant loads no images.
        return new NativeAdStrategySearch();
    }

    /**
     * Get Symptoms version of displaying native ads.
     */
    @NonNull
    public static NativeAdStrategy getSymptoms(@NonNull Context context,
                                               @NonNull ImageLoader imageLoader) {
        return new NativeAdStrategySymptoms(context, imageLoader);
    }
}
