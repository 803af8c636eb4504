/*
 * Variant of the banner callback that keeps its placement rules but shows ads in fluid-sized
 * native design cards. onCreateAdLayout inflates the card layout, and onCreateViewHolder wraps it
 * in a BannerNativeDesignAdsViewHolder. onBindViewHolder then binds each request into that holder
 * together with the base class's banner state pool.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.qualalia.view.R;

public class YourBabyBodyNativeGuidedDesignsAdCallback extends YourBabyBodyBannerAdCallback {
    public YourBabyBodyNativeGuidedDesignsAdCallback(
            @NonNull Context context,
            @NonNull ViewLifecycleProvider viewLifecycleProvider) {
        super(context, viewLifecycleProvider);
    }

    @NonNull
    @Override
    public AdSize[] getAdSizes(int count) {
        return AdUtils.generateAdSizes(count, AdSize.FLUID);
    }

    /**
     * The cast holds only because onCreateViewHolder below always builds a
     * BannerNativeDesignAdsViewHolder; returning any other holder type there would make this
     * throw.
     */
    @Override
    public void onBindViewHolder(
            @NonNull BannerAdsViewHolder holder, @NonNull BannerAdRequest item) {
        ((BannerNativeDesignAdsViewHolder) holder).bindView(item, getBannerStatePool());
    }

    @Nullable
    @Override
    public View onCreateAdLayout(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching; parent only supplies the layout parameters.
        return getInflater(parent).inflate(
                R.layout.view_banner_ad_fluid_native_design_card, parent, false);
    }

    @NonNull
    @Override
    public BannerAdsViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            @NonNull View adLayout,
            int viewType,
            @NonNull ViewLifecycleProvider viewLifecycleProvider) {
        return new BannerNativeDesignAdsViewHolder(adLayout, viewLifecycleProvider);
    }
}
