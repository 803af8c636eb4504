/*
 * Same binding and cover handling as V4, chosen when remote config reports layout type 5; only its
 * layout type, 12582912, differs.
 */
package com.zennezo.ad.viewholders.strategy;

import android.content.Context;

import androidx.annotation.NonNull;

import app.imageloader.ImageLoader;

class NativeAdStrategyV5 extends NativeAdStrategyV4 {
    public NativeAdStrategyV5(@NonNull Context context, @NonNull ImageLoader imageLoader) {
        super(context, imageLoader);
    }

    @Override
    public int getLayoutType() {
        return 12582912;
    }
}
