/*
 * Shows at most one native ad entry inside a container view, swapping a placeholder for the ad
 * view and back. onLoadFinished replaces the view holder whenever a different entry arrives.
 * Binding the data waits until the entry is seen, either right away or on a later
 * setVisibleToUser(true). The Factory supplies the view holders and the strategy, which is fetched
 * once and cached, and it receives close events after the controller has cleared its own ad.
 */
package com.zennezo.ad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

public final class NativeAdController {
    public final LayoutInflater inflater;
    public ViewGroup container;
    public View placeholder;
    public Factory factory;
    public AbstractAdEntry<?> nativeAd;
    public NativeAdViewHolder viewHolder;
    public NativeAdStrategy adStrategy;
    /**
     * True once the current entry is bound to viewHolder. It is reset whenever the entry changes,
     * so each new entry is bound once.
     */
    public boolean bound;

    public final OnNativeAdCloseListener closeListener = new OnNativeAdCloseListener() {
        @Override
        public void onCloseAd(@NonNull AbstractAdEntry<?> nativeAd) {
            // Closing clears the ad first, which removes its view and shows the placeholder, and
            // then notifies the factory.
            onLoaderReset();
            factory.onCloseAd(nativeAd);
        }
    };

    private NativeAdController(
            @NonNull ViewGroup container,
            View placeholder,
            @NonNull Factory factory) {

        this.container = container;
        this.placeholder = placeholder;
        this.factory = factory;
        this.inflater = LayoutInflater.from(container.getContext());
    }

    public static NativeAdController getInstance(
            @NonNull ViewGroup rootView,
            View emptyView,
            @NonNull Factory factory) {

        NativeAdController instance = new NativeAdController(rootView, emptyView, factory);
        // Fetches and caches the strategy from the factory right away.
        instance.getAdStrategy();
        return instance;
    }

    public void setVisibleToUser(boolean visibleToUser) {
        AbstractAdEntry<?> ad = nativeAd;
        // Binds only the first time the entry becomes visible. Later calls do nothing until
        // onLoadFinished changes the entry.
        if (visibleToUser && ad != null && !bound) {
            bindNativeAdView(ad);
            bound = true;
        }
    }

    public void onLoaderReset() {
        onLoadFinished(null, false);
    }

    public void onLoadFinished(AbstractAdEntry<?> ad, boolean seen) {
        AbstractAdEntry<?> current = nativeAd;
        // Entries are compared by identity, so passing the same entry again keeps the existing
        // view and binding state.
        if (current != ad) {
            nativeAd = ad;
            initNativeAdView();
            bound = false;
            if (seen && ad != null) {
                bindNativeAdView(ad);
                bound = true;
            }
        }
    }

    public void recycle() {
        // Releases the holder and drops the references to the ad, container, placeholder and
        // factory.
        NativeAdViewHolder holder = viewHolder;
        if (holder != null) {
            holder.recycle();
        }
        viewHolder = null;
        nativeAd = null;
        container = null;
        placeholder = null;
        factory = null;
    }

    private void initNativeAdView() {
        // clear view
        NativeAdViewHolder oldHolder = viewHolder;
        viewHolder = null;
        // The old holder is recycled and its view removed before a new one is added, so the
        // container holds at most one ad view from this controller.
        if (oldHolder != null) {
            final View view = oldHolder.itemView;
            oldHolder.recycle();
            container.removeView(view);
        }

        AbstractAdEntry<?> loadedNativeAd = nativeAd;
        if (loadedNativeAd != null) {
            NativeAdViewHolder holder = factory.getNativeAdViewHolder(
                    inflater, loadedNativeAd, container, getAdStrategy());

            // setup
            holder.setOnCloseListener(closeListener);
            container.addView(holder.itemView);
            viewHolder = holder;

            setPlaceholderVisibility(View.GONE);
        } else {
            setPlaceholderVisibility(View.VISIBLE);
        }
    }

    private void setPlaceholderVisibility(int visibility) {
        View p = placeholder;
        if (p != null) {
            p.setVisibility(visibility);
        }
    }

    private void bindNativeAdView(@NonNull AbstractAdEntry<?> nativeAd) {
        // viewHolder is non-null here because callers bind only a non-null entry, and
        // initNativeAdView has already created a holder for it.
        viewHolder.bindView(nativeAd, getAdStrategy());
        ViewGroup container = this.container;
        AdUtils.addDebugInfo(container, viewHolder);
    }

    @NonNull
    private NativeAdStrategy getAdStrategy() {
        if (adStrategy == null) {
            adStrategy = factory.getNativeAdStrategy();
        }
        return adStrategy;
    }

    public interface Factory extends OnNativeAdCloseListener {
        @NonNull
        NativeAdViewHolder getNativeAdViewHolder(
                @NonNull LayoutInflater inflater, AbstractAdEntry<?> nativeAd, @NonNull ViewGroup container, @NonNull NativeAdStrategy strategy);

        @NonNull
        NativeAdStrategy getNativeAdStrategy();
    }
}
