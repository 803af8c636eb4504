/*
 * Loads native ads through a loader identified by the id given to the constructor. It holds the
 * unit id, tracking ids, tracking flag and template options that NativeAdLoaderCallbacks reads
 * when it builds the request. onRetry packs these into a Bundle and starts the load, and the
 * loaded list comes back through onAdsLoaded, which subclasses implement. setUnitId must be called
 * before onRetry.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.consent.util.IntentActions;
import app.imageloader.ImageLoader;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdTemplate;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.PhotoTransform;
import loader2.LoaderCallbacks;
import androidx.loader.app.LoaderManager;

import java.util.List;

public abstract class BaseNativeAdFragment extends BaseLoaderHelper implements ActionListener {

    /**
     * Bundle keys that NativeAdLoaderCallbacks reads back with these same constants.
     */
    public static final String UNIT_ID_KEY = BaseNativeAdFragment.class.getName() + ".UNIT_ID";
    public static final String SCREEN_ID_KEY = BaseNativeAdFragment.class.getName() + ".SNOWPLOW_TRACKING_SCREEN_ID";
    public static final String PAGE_VIEW_ID_KEY = BaseNativeAdFragment.class.getName() + ".SNOWPLOW_TRACKING_PAGE_VIEW_ID";

    public final PhotoTransform adsConfig;
    public final CorrelatorProvider correlatorProvider;
    public final ImageLoader adsProvider;
    /**
     * Optional per-slot request options; while null, the callbacks leave the request defaults in
     * place.
     */
    public String[] customTemplates;
    public AdTemplate[] supportedTemplates;

    /**
     * Sent with each request; onCancel sets it back to true.
     */
    public boolean trackingAllowed = true;
    /**
     * When set, buildSlotParameters marks each slot's parameters as backfilled.
     */
    public boolean backfilled;

    public String unitId;

    public String trackingScreenId;
    public String trackingPageViewId;

    /**
     * The single instance returned by onCreateLoaderCallback.
     */
    public final NativeAdLoaderCallbacks loaderCallbacks = new NativeAdLoaderCallbacks(this);

    /**
     * Created lazily by getAdStrategy.
     */
    public NativeAdStrategy adStrategy;

    public BaseNativeAdFragment(Context context, LoaderManager manager, int loaderId, CorrelatorProvider correlatorProvider, ImageLoader adsProvider) {
        super(context, manager, loaderId);
        adsConfig = PhotoTransform.TYPE_ZERO;
        this.correlatorProvider = correlatorProvider;
        this.adsProvider = adsProvider;
    }

    @Override
    public final void onSelected(String trackingScreenId, String trackingPageViewId) {
        this.trackingScreenId = trackingScreenId;
        this.trackingPageViewId = trackingPageViewId;
    }

    @Override
    public final void onCancel() {
        trackingAllowed = true;
    }

    @Override
    public final void onRetry() {
        // A null or empty unit id throws before any loader starts.
        if (TextUtils.isEmpty(unitId)) {
            throw new IllegalStateException("UnitId is not set. See #setUnitId(String)");
        }

        // The capacity of 3 is only a size hint; the Bundle holds four entries.
        Bundle args = new Bundle(3);
        args.putString(UNIT_ID_KEY, unitId);
        args.putBoolean(IntentActions.TRACKING_ALLOWED_EXTRA,
                trackingAllowed);
        args.putString(SCREEN_ID_KEY, trackingScreenId);
        args.putString(PAGE_VIEW_ID_KEY, trackingPageViewId);

        load(args, true);
    }

    public abstract void onAdsLoaded(List ads);

    @Override
    public final void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Resolved once from the context and the image loader, then reused for every later request.
     */
    public final NativeAdStrategy getAdStrategy() {
        if (adStrategy == null) {
            adStrategy = NativeAdStrategyProvider
                    .getABTestVersion(getContext(), adsProvider);
        }
        return adStrategy;
    }

    /**
     * Called by the callbacks when this helper's loader is reset; it does nothing unless
     * overridden.
     */
    public void clearLoaderState() {
    }

    @Override
    public final LoaderCallbacks onCreateLoaderCallback() {
        return loaderCallbacks;
    }

    /**
     * Builds the parameters for one ad position and adds the backfill marker only while backfilled
     * is true.
     */
    public Bundle buildSlotParameters(int position) {
        Bundle parameters = AdManager.buildNativeAdPositionSlotParameters(position);
        if (backfilled) {
            AdManager.setTrackerNativeAdSlotBannerBackfilled(parameters, position);
        }
        return parameters;
    }
}
