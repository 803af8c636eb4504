/*
 * Loads native ads for a PollFragment through loader 261. onCreateLoader starts from the
 * fragment's ad options, adds its ad positions and AdChoices placement, and builds the ad strategy
 * once, caching it on the fragment. It enables cover media at the same positions when the strategy
 * supports it. Results reach the fragment only through applyNativeAdUnits: the loaded list on
 * success, and null on failure or reset.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategyProvider;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import app.imageloader.BitmapShaders;

import java.util.List;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

/**
 * Native ad loader 261 for PollFragment (the poll results screen, which DeepSurveyResultArticleActivity
 * names SurveyResultFragment).
 */
public final class NativeAdLoaderCallbacks3 implements LoaderCallbacks {

    public final PollFragment fragment;

    public NativeAdLoaderCallbacks3(PollFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 261:
                final PollFragment fragment = this.fragment;
                final AdOptions.Builder builder = PollFragment.buildAdOptions(fragment, args);
                builder.setExpectedPositions(fragment.adPositions);
                builder.setAdChoicesPosition(AdUtils.getAdChoices(fragment.requireContext()));
                if (fragment.adStrategy == null) {
                    Context context = fragment.requireContext();
                    // The lifecycle helper is created at most once and reused, because the
                    // strategy provider takes it as input.
                    if (fragment.lifecycleHelper == null) {
                        fragment.lifecycleHelper = BitmapShaders.from(fragment);
                    }
                    fragment.adStrategy = NativeAdStrategyProvider.getABTestVersion(context, fragment.lifecycleHelper);
                }
                // Cover media uses exactly the same positions as the expected ad positions.
                if (fragment.adStrategy.isCoverSupported()) {
                    builder.setCoverMediaEnabledPositions(fragment.adPositions);
                }
                return new NativeAdLoader(fragment.getContext(), builder.build());
            default:
                // Any id other than 261 gets no loader.
                return null;
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        final int id = loader.getId();
        switch (id) {
            case 261:
                if (outcome.getException() == null) {
                    PollFragment.applyNativeAdUnits(fragment, (List) outcome.getValue());
                    break;
                }
                // On failure the ads are cleared first. The loader is then destroyed only while
                // the fragment still has a host, since the LoaderManager is obtained from the
                // fragment.
                PollFragment.applyNativeAdUnits(fragment, null);

                if (fragment.getHost() != null) {
                    NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(fragment), id);
                }
                break;
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // A reset clears the ads, so the fragment never keeps units from a discarded loader.
        PollFragment.applyNativeAdUnits(fragment, null);
    }
}
