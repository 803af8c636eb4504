/*
 * Banner ad callback for survey results that uses the same single-ad positioning as the native
 * variant. It requests fluid-size ads and renders them in a native-design card. onCreateViewHolder
 * always builds a BannerNativeDesignAdsViewHolder, and onBindViewHolder depends on that: it casts
 * the holder and binds it with the base class's banner state pool.
 */
package com.zennezo.ui.view;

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

public class SurveyResultNativeGuidedDesignsAdCallback extends BannerAdCallbackBase {

    public SurveyResultNativeGuidedDesignsAdCallback(@NonNull ViewLifecycleProvider lifecycleProvider) {
        super(SurveyResultsAdPositionHelper.ADS_COUNT, lifecycleProvider);
    }

    @Override
    public int onFindAdPosition(@NonNull ViewGroup parent, int index, int prevPosition) {
        return SurveyResultsAdPositionHelper.onFindAdPosition(parent, index, prevPosition);
    }

    @Override
    @NonNull
    public AdSize[] getAdSizes(int index) {
        // Sizes come from AdUtils for this ad index, with FLUID as the given size.
        return AdUtils.generateAdSizes(index, AdSize.FLUID);
    }

    @Nullable
    @Override
    public View onCreateAdLayout(@NonNull ViewGroup parent, int type) {
        return getInflater(parent)
                .inflate(R.layout.view_banner_ad_fluid_native_design_card, parent, false);
    }

    @NonNull
    @Override
    public BannerAdsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, @NonNull View view, int type, @NonNull ViewLifecycleProvider lifecycleProvider) {
        return new BannerNativeDesignAdsViewHolder(view, lifecycleProvider);
    }

    /**
     * The cast throws ClassCastException if a holder of another type is passed in.
     */
    @Override
    public void onBindViewHolder(@NonNull BannerAdsViewHolder h, @NonNull BannerAdRequest request) {
        ((BannerNativeDesignAdsViewHolder)h).bindView(request, getBannerStatePool());
    }
}
