/*
 * Loader callbacks that build a display ad request for a BaseNativeAdLoader owner and hand the
 * result back to it. onCreateLoader reads the unit id, tracking flag and tracking ids from the
 * args Bundle. It fills an AdOptions builder with positions, correlator, tracking data and
 * per-slot parameters, then returns a DisplayAdRequestsLoader. onLoadFinished passes the loaded
 * list to the owner, and both methods ignore loader ids other than the owner's.
 */
package com.zennezo.ui.feeding;

import android.os.Bundle;

import app.consent.util.IntentActions;
import app.taskloader.Loader;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;
import loader2.LoaderCallbacks;

import java.util.List;

public final class DisplayAdLoaderCallbacks implements LoaderCallbacks {
    public final BaseNativeAdLoader owner;

    public DisplayAdLoaderCallbacks(BaseNativeAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        BaseNativeAdLoader owner = this.owner;
        // Other ids return null, so these callbacks create only the owner's loader.
        if (id != owner.getLoaderId()) {
            return null;
        }

        String unitId = args.getString(BaseNativeAdLoader.UNIT_ID_KEY);

        // The same array sets the expected banner positions and indexes the per-slot parameters
        // below.
        int[] positions = AdUtils.generatePositions(1);

        // Tracking is allowed when the key is missing.
        boolean trackingAllowed =
                args.getBoolean(IntentActions.TRACKING_ALLOWED_EXTRA, true);

        String screenId = args.getString(BaseNativeAdLoader.SCREEN_ID_KEY);
        String pageViewId = args.getString(BaseNativeAdLoader.PAGE_VIEW_ID_KEY);

        AdOptions.Builder builder = new AdOptions.Builder(unitId)
                .setBannerNativeDesignExpectedPositions(positions);

        // The correlator is fetched from the owner's provider each time a loader is created.
        builder = builder.setLocation(null)
                .setCorrelator(owner.correlatorProvider.get())
                .setTrackingAllowed(trackingAllowed)
                .setTrackingInfo(screenId, pageViewId)
                .setPrebidRequestId(AdUtils.getPrebidRequestId(unitId));

        // Extra params at index i belong to positions[i] and carry any backfill marker the owner
        // adds.
        for (int i = 0; i < positions.length; i++) {
            builder.setExtraParams(i, owner.buildSlotParameters(positions[i]));
        }

        return new DisplayAdRequestsLoader(owner.getContext(),
                builder.build());
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        if (loader.getId() != owner.getLoaderId()) {
            return;
        }
        // The value is delivered before the exception is checked, so the owner also receives the
        // value of a failed outcome.
        owner.onAdsReceived((List) outcome.getValue());

        if (outcome.getException() != null) {
            // The loader is destroyed only when the outcome carries an exception; a successful
            // loader stays registered.
            NavigationUtils.destroyLoader(owner.getLoaderManager(), loader.getId());
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        loader.getId();
        owner.getLoaderId();
    }
}
