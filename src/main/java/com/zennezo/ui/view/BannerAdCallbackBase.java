/*
 * Connects BannerAdsAdapter to BannerAdsCallback. Each container call that the adapter already
 * implements is sent through an overridable hook, and each hook's default calls the adapter's
 * implementation through super, so a subclass that overrides nothing behaves like the plain
 * adapter. The ViewGroup-typed lifecycle calls are cast to AdsLinearLayout and forwarded to the
 * adapter's attach, bindSlot, releaseSlot and detach. Any parent that is not an AdsLinearLayout
 * therefore throws ClassCastException.
 */
package com.zennezo.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.OnBannerAdCloseListener;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.ViewLifecycleProvider;

import app.ui.widgets.BannerAdsAdapter;

/**
 * The article screens' banner callbacks on the ads container's BannerAdsAdapter (the screens hand
 * their AdsCallback to the container as this AdSlotCallbacks). The container's
 * calls reach the AdsCallback hooks that subclasses override: findPosition is onFindAdPosition,
 * createView is onCreateAdLayout, createHolder is onCreateViewHolder, bindHolder is
 * onBindViewHolder; the other AdsCallback hooks are the adapter's own.
 */
public abstract class BannerAdCallbackBase extends BannerAdsAdapter implements BannerAdsCallback {
    public final ViewLifecycleProvider lifecycleProvider;

    public BannerAdCallbackBase(int maxSlotCount, @NonNull ViewLifecycleProvider lifecycleProvider) {
        // The adapter takes the provider first and the slot count second, the reverse of this
        // constructor's order.
        super(lifecycleProvider, maxSlotCount);
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public int findPosition(AdsLinearLayout container, int index, int count) {
        return onFindAdPosition(container, index, count);
    }

    @NonNull
    @Override
    public View createView(@NonNull AdsLinearLayout parent) {
        // The container's call has no position, so the hook always gets 0.
        return onCreateAdLayout(parent, 0);
    }

    @Nullable
    @Override
    public View onCreateAdLayout(@NonNull ViewGroup parent, int position) {
        // Must go to super.createView. Calling createView here would loop back through this hook
        // without end.
        return super.createView((AdsLinearLayout) parent);
    }

    @Override
    public BannerAdsViewHolder createHolder(View view, ItemCallback callback) {
        // The given ItemCallback is not used. The holder gets the provider kept at construction,
        // the adapter's layout field as parent, and view type 0.
        return onCreateViewHolder(layout, view, 0, lifecycleProvider);
    }

    @NonNull
    public BannerAdsViewHolder onCreateViewHolder(ViewGroup parent, @NonNull View adLayout,
            int viewType, @NonNull ViewLifecycleProvider viewLifecycleProvider) {
        // super is required here too; this.createHolder would recurse through onCreateViewHolder.
        return super.createHolder(adLayout, viewLifecycleProvider);
    }

    @Override
    public void bindHolder(@NonNull BannerAdsViewHolder holder, @NonNull BannerAdRequest request) {
        onBindViewHolder(holder, request);
    }

    public void onBindViewHolder(@NonNull BannerAdsViewHolder holder, @NonNull BannerAdRequest request) {
        super.bindHolder(holder, request);
    }

    @NonNull
    public final BannerAdsViewHolder.StatePool getBannerStatePool() {
        return statePool;
    }

    @NonNull
    public final LayoutInflater getInflater(@NonNull ViewGroup parent) {
        return getInflater((AdsLinearLayout) parent);
    }

    @Override
    public void setOnBannerAdCloseListener(@Nullable OnBannerAdCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void onAttach(@NonNull ViewGroup parent) {
        attach((AdsLinearLayout) parent);
    }

    @Override
    public void onAddAdView(@NonNull ViewGroup parent, @NonNull View adsLayout, int position) {
        bindSlot((AdsLinearLayout) parent, adsLayout, position);
    }

    @Override
    public void onRemoveAdView(@NonNull ViewGroup parent, @NonNull View adsLayout, int position) {
        // The slot is released by position alone; the parent and view are not used.
        releaseSlot(position);
    }

    @Override
    public void onDetach(@NonNull ViewGroup parent) {
        detach((AdsLinearLayout) parent);
    }
}
