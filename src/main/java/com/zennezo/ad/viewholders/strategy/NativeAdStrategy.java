/*
 * Contract a native ad view holder uses to pick its layout type and cover or divider support, and
 * to fill its views from an ad entry.
 */
package com.zennezo.ad.viewholders.strategy;

import androidx.annotation.NonNull;

import com.zennezo.ad.viewholders.NativeAdViewHolder;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

public interface NativeAdStrategy {
    boolean isCoverSupported();

    boolean isDividerSupported();

    int getLayoutType();

    void bind(@NonNull NativeAdViewHolder viewHolder, @NonNull AbstractAdEntry<?> adEntry);
}
