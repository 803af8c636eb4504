/*
 * Reuses V4's binding and cover handling unchanged; it differs only by reporting layout type
 * 20971520 instead of V4's 8388608.
 */
package com.zennezo.ad.viewholders.strategy;

import android.content.Context;

import androidx.annotation.NonNull;

import app.imageloader.ImageLoader;

class NativeAdStrategySymptoms extends NativeAdStrategyV4 {
    public NativeAdStrategySymptoms(@NonNull Context context, @NonNull ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    @Override
    public int getLayoutType() {
        return 20971520;
    }
}
