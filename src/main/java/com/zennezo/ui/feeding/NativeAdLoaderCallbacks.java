/*
 * Loader callbacks that turn the Bundle built by BaseNativeAdFragment.onRetry into a
 * NativeAdLoader. The request also uses the fragment's correlator, template options and ad
 * strategy. onLoadFinished hands the loaded list to onAdsLoaded, and onLoaderReset calls
 * clearLoaderState. Every method ignores loader ids other than the fragment's.
 */
package com.zennezo.ui.feeding;

import android.os.Bundle;

import app.consent.util.IntentActions;
import app.taskloader.Loader;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdTemplate;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;
import loader2.LoaderCallbacks;

import java.util.List;

public final class NativeAdLoaderCallbacks implements LoaderCallbacks {
    public final BaseNativeAdFragment owner;

    public NativeAdLoaderCallbacks(BaseNativeAdFragment owner) {
        this.owner = owner;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        BaseNativeAdFragment owner = this.owner;
        if (id != owner.getLoaderId()) {
            return null;
        }

        // These keys match the ones onRetry writes; a Bundle without them gives null strings and
        // tracking allowed.
        String unitId = args.getString(BaseNativeAdFragment.UNIT_ID_KEY);

        int[] positions = AdUtils.generatePositions(1);

        boolean trackingAllowed =
                args.getBoolean(IntentActions.TRACKING_ALLOWED_EXTRA, true);

        String screenId = args.getString(BaseNativeAdFragment.SCREEN_ID_KEY);
        String pageViewId = args.getString(BaseNativeAdFragment.PAGE_VIEW_ID_KEY);
        AdOptions.Builder options;
        options = new AdOptions
                .Builder(unitId)
                .setExpectedPositions(positions);

        // The AdChoices position is looked up from the context and the correlator fetched anew on
        // each loader creation.
        options = options.setLocation(null)
                .setAdChoicesPosition(AdUtils.getAdChoices(owner.getContext()))
                .setCorrelator(owner.correlatorProvider.get())
                .setTrackingAllowed(trackingAllowed)
                .setTrackingInfo(screenId, pageViewId)
                .setPrebidRequestId(AdUtils.getPrebidRequestId(unitId));

        // Each slot always gets backfill-aware parameters, while template overrides and supported
        // templates are applied only when the fragment has set them.
        for (int i = 0; i < positions.length; i++) {
            options.setExtraParams(i, owner.buildSlotParameters(positions[i]));

            String[] customTemplates = owner.customTemplates;
            if (customTemplates != null) {
                options.overrideCustomTemplates(i, customTemplates);
            }
            AdTemplate[] templates = owner.supportedTemplates;
            if (templates != null) {
                options.setSupportedTemplates(i, templates);
            }
        }

        // Cover media is enabled for all positions only when the strategy reports support;
        // getAdStrategy creates the strategy on first use.
        if (owner.getAdStrategy().isCoverSupported()) {
            options.setCoverMediaEnabledPositions(positions);
        }

        return new NativeAdLoader(owner.getContext(), options.build());
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        if (loader.getId() != owner.getLoaderId()) {
            return;
        }
        // Delivered before the exception check, so onAdsLoaded also receives the value of a failed
        // outcome.
        owner.onAdsLoaded((List) outcome.getValue());

        if (outcome.getException() != null) {
            // The loader is destroyed only when the outcome carries an exception.
            NavigationUtils.destroyLoader(owner.getLoaderManager(), loader.getId());
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        BaseNativeAdFragment owner = this.owner;
        if (loader.getId() != owner.getLoaderId()) {
            return;
        }

        // Reaches the fragment's reset hook only for its own loader id.
        owner.clearLoaderState();
    }
}
