package com.zennezo.ui.feeding;

import com.zennezo.ad.CorrelatorProvider;

import app.imageloader.ImageLoader;

public final class TrackerRefreshTask extends FeedingAdController {
    public final BaseFeedingEditFragment fragment;

    /**
     * fragment supplies the tracker and screen data; reference and the value 2 go to the
     * superclass.
     */
    public TrackerRefreshTask(BaseFeedingEditFragment fragment, BaseFeedingEditFragment reference,
                              CorrelatorProvider correlatorProvider, ImageLoader imageLoader) {
        super(reference, 2, correlatorProvider, imageLoader);
        this.fragment = fragment;
    }

    @Override
    public final void onAdClosed() {
        // Tracks the screen again once the ad is closed, as its first screen view was tracked.
        fragment.onFirstScreenView();
    }
}
