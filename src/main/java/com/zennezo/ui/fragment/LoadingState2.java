/*
 * Loading flag holder: the constructor, which casts source to FeedAdsAdapter, registers the
 * instance as that adapter's loading state and keeps the feeding callbacks.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ui.feeding.FragmentCallbackHolder;

import app.community2.FeedAdsAdapter;
import recycler.AdapterProvider;

public final class LoadingState2 implements LoadingListener {

    public final FragmentCallbackHolder feeding;
    public boolean loading;

    public LoadingState2(AdapterProvider source, FragmentCallbackHolder feeding) {
        ((FeedAdsAdapter) source).loadingState = this;
        this.feeding = feeding;
    }

    @Override
    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public final boolean isLoading() {
        return loading;
    }
}
