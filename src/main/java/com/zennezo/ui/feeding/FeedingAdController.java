/*
 * Base for feeding-screen ad slots that routes the base native-ad fragment's loading into a single
 * NativeAdController. setContainer must run first: it builds that controller for a view group with
 * adFactory, which sends view-holder creation and close events back to this object. Each later
 * load hands only the first loaded entry, or null when there is none, to the controller along with
 * whether the host fragment is resumed. bind, recycle and clearLoaderState forward to the
 * controller only when it exists.
 */
package com.zennezo.ui.feeding;

import android.view.ViewGroup;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.NativeAdController;
import app.imageloader.ImageLoader;
import androidx.loader.app.LoaderManager;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

import java.util.List;

public abstract class FeedingAdController extends BaseNativeAdFragment implements RecyclableView {
    public NativeAdController adController;
    public final FeedingNativeAdFactory adFactory = new FeedingNativeAdFactory(this);
    public final BaseFeedingFragment fragment;

    public FeedingAdController(BaseFeedingFragment baseFeedingFragment, int i, CorrelatorProvider correlatorProvider, ImageLoader imageLoader) {
        super(baseFeedingFragment.requireContext(), LoaderManager.getInstance(baseFeedingFragment), i, correlatorProvider, imageLoader);
        this.fragment = baseFeedingFragment;
        // backfilled is read from remote config once, at construction, so this instance keeps that
        // value for its whole life.
        this.backfilled = RemoteConfigReader.isSetting20Enabled(baseFeedingFragment.requireContext());
    }

    @Override
    public final void bind() {
        NativeAdController nativeAdController = this.adController;
        if (nativeAdController != null) {
            // Binding marks the ad as not visible to the user; a null controller means
            // setContainer has not run yet.
            nativeAdController.setVisibleToUser(false);
        }
    }

    @Override
    public final void clearLoaderState() {
        NativeAdController nativeAdController = this.adController;
        if (nativeAdController != null) {
            nativeAdController.onLoaderReset();
        }
    }

    @Override
    public final void onAdsLoaded(List list) {
        // Expects setContainer to have run, since adController is used here without a null check.
        // Example: a null or empty list passes null, so the controller is told there is no ad; a
        // list of three passes only its first entry.
        this.adController.onLoadFinished((list == null || list.isEmpty()) ? null : (AbstractAdEntry<?>) list.get(0), this.fragment.isResumed());
    }

    /**
     * Called through adFactory when the user closes the ad; each subclass decides what follows.
     */
    public abstract void onAdClosed();

    @Override
    public final void recycle() {
        NativeAdController nativeAdController = this.adController;
        if (nativeAdController != null) {
            nativeAdController.recycle();
        }
    }

    @Override
    public final void setContainer(ViewGroup viewGroup) {
        this.adController = NativeAdController.getInstance(viewGroup, null, this.adFactory);
    }
}
