package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.Nullable;

import com.zennezo.utils.ViewCallback;

/**
 * A callback which is responsible for binding fallback to target view.
 * @param <V> view type.
 * @param <D> fallback type.
 */
public abstract class FallbackCallback<V extends View, D> extends ViewCallback<V> {

    public final D fallback;

    public FallbackCallback(V view, @Nullable D fallback) {
        super(view);
        this.fallback = fallback;
    }
    /**
     * The fallback is applied only if one was given; with null, the view stays as the failed load
     * left it.
     */
    @Override
    public void onError(V view) {
        if (fallback != null) {
            onLoadFallback(view, fallback);
        }
    }

    public abstract void onLoadFallback(V view, D fallback);
}
