/*
 * Routes the container's lifecycle events through attach, bindSlot, releaseSlot and detach, each
 * of which delegates to the single NativeAdAdapter. Subclass hooks wrap the adapter's own work.
 * onBindViewHolder fires after the adapter binds a slot. onRemoveViewHolder fires while the slot's
 * holder is still in adapter.holders, before the adapter releases it. Detaching releases every
 * slot that still has a view, so each live holder gets its removal hook.
 */
package com.zennezo.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.content.model.PregnancyFeed;

import app.ui.widgets.AdSlotCallbacks;
import app.ui.widgets.NativeAdAdapter;

/**
 * The article screens' native ad callbacks on the ads container's NativeAdAdapter (its plain ad
 * layout, mode 1). The container's findPosition is the subclass's onFindAdPosition and createView
 * is onCreateAdLayout; everything else is the adapter's, with onBindViewHolder after a slot's ad is
 * bound and onRemoveViewHolder before its holder is released.
 */
public abstract class NativeAdCallback implements NativeAdsCallback, AdSlotCallbacks {
    public final NativeAdAdapter adapter;

    public NativeAdCallback(int count, @NonNull NativeAdStrategy strategy) {
        // The count and strategy go to the adapter unchanged, and getStrategy later reads the
        // strategy back from it.
        this.adapter = new NativeAdAdapter(count, strategy, 1);
    }

    @NonNull
    public final NativeAdStrategy getStrategy() {
        return adapter.strategy;
    }

    @Override
    public void setAds(@Nullable PregnancyFeed.AbstractAdEntry<?>[] ads) {
        adapter.setAds(ads);
    }

    @Override
    public void setOnNativeAdCloseListener(@Nullable OnNativeAdCloseListener listener) {
        adapter.closeListener = listener;
    }

    @Override
    public int findPosition(AdsLinearLayout container, int index, int count) {
        return onFindAdPosition(container, index, count);
    }

    @Override
    public View createView(AdsLinearLayout container) {
        // onCreateAdLayout ignores its position here, so 0 matters only to a subclass override
        // that reads it.
        return onCreateAdLayout(container, 0);
    }

    @Nullable
    @Override
    public View onCreateAdLayout(@NonNull ViewGroup parent, int position) {
        // The parent must be an AdsLinearLayout, or the cast throws ClassCastException; the same
        // holds for onAttach, onAddAdView and onDetach.
        return adapter.createView((AdsLinearLayout) parent);
    }

    @NonNull
    public final LayoutInflater getInflater(@NonNull ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }

    @Override
    public void bindSlot(AdsLinearLayout container, View view, int index) {
        adapter.bindSlot(container, view, index);
        // Holder and ad are read after the adapter's bind, so they reflect this binding; a slot
        // left without a holder, ad or group gets no hook call.
        NativeAdViewHolder holder = adapter.holders[index];
        PregnancyFeed.AbstractAdEntry<?> ad = adapter.adsCopy[index];
        if (holder != null && ad != null && adapter.groups[index] != null) {
            onBindViewHolder(holder, ad);
        }
    }

    /**
     * The adapter has bound the ad; subclasses add to the holder's views.
     */
    public void onBindViewHolder(@NonNull NativeAdViewHolder holder,
                                 @NonNull PregnancyFeed.AbstractAdEntry<?> ad) {
    }

    @Override
    public void releaseSlot(int slotIndex) {
        // The holder is read before the adapter releases the slot, so the subclass still sees it
        // in onRemoveViewHolder.
        NativeAdViewHolder holder = adapter.holders[slotIndex];
        if (holder != null) {
            onRemoveViewHolder(holder);
        }
        adapter.releaseSlot(slotIndex);
    }

    public void onRemoveViewHolder(@NonNull NativeAdViewHolder holder) {
    }

    @Override
    public void attach(AdsLinearLayout container) {
        adapter.attach(container);
    }

    @Override
    public void detach(AdsLinearLayout container) {
        // Going through this class's releaseSlot, not the adapter's, runs onRemoveViewHolder for
        // each occupied slot before the adapter detaches.
        for (int i = 0; i < adapter.views.length; i++) {
            if (adapter.views[i] != null) {
                releaseSlot(i);
            }
        }
        adapter.detach(container);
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
        releaseSlot(position);
    }

    @Override
    public void onDetach(@NonNull ViewGroup parent) {
        detach((AdsLinearLayout) parent);
    }
}
