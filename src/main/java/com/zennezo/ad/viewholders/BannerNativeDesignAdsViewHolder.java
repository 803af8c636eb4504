/*
 * Banner row that always requests AdSize.FLUID and keeps the whole row hidden while a new ad view
 * is created and loaded. The row becomes visible when the ad loads, or when a pooled state that
 * has already loaded is reattached, which the recycled flag signals.
 */
package com.zennezo.ad.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ui.fragment.ItemCallback;

public class BannerNativeDesignAdsViewHolder extends BannerAdsViewHolder {

    /**
     * Calls the base bindView, which goes straight to onBindView, so the throwing three-argument
     * override below is never reached. Passing the shared FLUID constant each time lets pooled
     * states pass the reference check on AdSize.
     */
    public void bindView(@NonNull BannerAdRequest request,
            @NonNull BannerAdsViewHolder.StatePool statePool) {
        super.bindView(request, statePool, AdSize.FLUID);
    }

    /**
     * Keeps callers from choosing another size, so every state this holder creates uses FLUID.
     */
    @Override
    public final void bindView(@NonNull BannerAdRequest request,
            @NonNull StatePool statePool,
            @NonNull AdSize adSize) {
        throw new UnsupportedOperationException("Use #bindView(BannerAdRequest, StatePool) instead");
    }

    public BannerNativeDesignAdsViewHolder(@NonNull View itemView,
            @NonNull ItemCallback listeners) {
        super(itemView, listeners);
    }

    @Override
    @NonNull
    public String getTag() {
        return "BannerNativeDesignAdsViewHolder";
    }

    @Override
    public void onAttachState(@NonNull ViewGroup container, @NonNull State state,
            boolean recycled) {
        super.onAttachState(container, state, recycled);
        // recycled is true when onBindView reused a state whose ad is already loaded, so the row
        // can be shown without waiting for a load callback.
        if (recycled) {
            itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public State onInitState(@NonNull BannerAdRequest request, @NonNull AdSize adSize,
            @NonNull String name) {
        // The row is hidden whenever a new state is built, including when creation then returns
        // null.
        itemView.setVisibility(View.GONE);
        return super.onInitState(request, adSize, name);
    }

    @Override
    public void onAdLoaded() {
        // Shows the row on every load callback, even when the state has been recycled since the
        // load started.
        itemView.setVisibility(View.VISIBLE);
        super.onAdLoaded();
    }

    @Override
    public String getShortDebugInfo() {
        return "Banner Native Designs Ad";
    }
}
