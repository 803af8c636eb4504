/*
 * Loads native ads through the loader helper it extends. A unit id set with setUnitId and the
 * screen and page-view ids recorded by onSelected are packed into a Bundle by onRetry and passed
 * to load. One callbacks object, built in the constructor around this loader, is returned by every
 * onCreateLoaderCallback call. Subclasses get the results through onAdsReceived. setUnitId must be
 * called before onRetry, or onRetry throws.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zennezo.ad.AdManager;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.PhotoTransform;

import java.util.List;

import app.consent.util.IntentActions;
import loader2.LoaderCallbacks;
import androidx.loader.app.LoaderManager;

public abstract class BaseNativeAdLoader extends BaseLoaderHelper implements ActionListener {
    /**
     * These are the Bundle keys that onRetry writes. Each is prefixed with the class name so it
     * cannot clash with other keys in the same Bundle.
     */
    public static final String UNIT_ID_KEY = BaseNativeAdLoader.class.getName() + ".UNIT_ID";
    public static final String SCREEN_ID_KEY = BaseNativeAdLoader.class.getName() + ".SNOWPLOW_TRACKING_SCREEN_ID";
    public static final String PAGE_VIEW_ID_KEY = BaseNativeAdLoader.class.getName() + ".SNOWPLOW_TRACKING_PAGE_VIEW_ID";
    public final PhotoTransform defaultSettings = PhotoTransform.TYPE_ZERO;
    public final DisplayAdLoaderCallbacks loaderCallbacks;
    public final CorrelatorProvider correlatorProvider;
    /**
     * This flag is sent with every retry. onCancel sets it back to true, and nothing in this class
     * sets it to false.
     */
    public boolean enabled = true;
    public String screenId;
    public String pageViewId;
    public String unitId;

    public BaseNativeAdLoader(Context context, LoaderManager loaderManager,
                              int loaderId, CorrelatorProvider correlatorProvider) {
        super(context, loaderManager, loaderId);
        this.loaderCallbacks = new DisplayAdLoaderCallbacks(this);
        this.correlatorProvider = correlatorProvider;
    }

    @Override
    public final void onSelected(String screenId, String pageViewId) {
        this.screenId = screenId;
        this.pageViewId = pageViewId;
    }

    @Override
    public final void onCancel() {
        enabled = true;
    }

    @Override
    public final void onRetry() {
        // A null or empty unit id throws IllegalStateException before any Bundle is built, so
        // setUnitId must have run first.
        if (TextUtils.isEmpty(unitId)) {
            throw new IllegalStateException("UnitId is not set. See #setUnitId(String)");
        }
        Bundle args = new Bundle(3);
        args.putString(UNIT_ID_KEY, unitId);
        args.putBoolean(IntentActions.ENABLED_KEY, enabled);
        args.putString(SCREEN_ID_KEY, screenId);
        args.putString(PAGE_VIEW_ID_KEY, pageViewId);
        load(args, true);
    }

    @Override
    public final void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public final LoaderCallbacks onCreateLoaderCallback() {
        return loaderCallbacks;
    }

    public Bundle buildSlotParameters(int position) {
        return AdManager.buildNativeAdPositionSlotParameters(position);
    }

    public abstract void onAdsReceived(List results);
}
