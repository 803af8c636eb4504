/*
 * Creates and consumes native ad loader 103 for TtcFeedFragment. onCreateLoader turns the expected
 * slot positions in the arguments into AdOptions with per-slot params and an AdChoices placement,
 * adds cover media positions when the ad strategy supports them, and builds a NativeAdLoader with
 * recycling turned off. onLoadFinished passes the positions, the ads and any exception to the
 * fragment's adsLoader.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;
import loader2.LoaderCallbacks;
import app.taskloader.Loader;

import java.util.List;

public final class NativeAdLoaderCallbacks implements LoaderCallbacks {
    public final TtcFeedFragment fragment;

    public NativeAdLoaderCallbacks(TtcFeedFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle arg) {
        if (id == 103) {
            // A missing array is null here, and positions.length on the next line throws.
            final int[] positions = arg.getIntArray(TtcFeedFragment.EXPECTED_ADS_POSITIONS);
            // Cover positions depend only on how many slots there are, not on their values.
            final int[] coverPositions = AdUtils.generatePositions(positions.length);

            final TtcFeedFragment f = this.fragment;
            final Context c = f.requireContext();
            final AdOptions.Builder builder = TtcFeedFragment.buildArticleAdOptions(f, arg);
            builder.setExpectedPositions(positions);
            builder.setAdChoicesPosition(AdUtils.getAdChoices(f.requireContext()));
            // Params are keyed by slot index; positions {4, 12} put the parameters for 4 in slot 0
            // and those for 12 in slot 1.
            for (int i = 0, count = positions.length; i < count; ++i) {
                builder.setExtraParams(i, AdManager.buildNativeAdPositionSlotParameters(positions[i]));
            }
            if (f.adStrategy.isCoverSupported()) {
                builder.setCoverMediaEnabledPositions(coverPositions);
            }
            final NativeAdLoader loader = new NativeAdLoader(c, builder.build());
            loader.setRecyclingAllowed(false);
            return loader;
        }
        else {
            // Only id 103 is served.
            throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader l, Object data) {
        final Outcome outcome = (Outcome) data;
        final int loaderId = l.getId();
        if (loaderId == 103) {
            // Read from the finished loader, so the positions match the ads it returned.
            final int[] positions = ((NativeAdLoader) l).getOptions().getExpectedPositions();
            final List ads = (List) outcome.getValue();
            final TtcFeedFragment f = this.fragment;
            // When detached, the loader stays, but the result is still delivered below.
            if (f.getHost() != null) {
                // Destroy the loader.
                NavigationUtils.destroyLoader(f.getLoaders(), loaderId);
            }
            // Unlike the banner callbacks, these also pass on the outcome's exception.
            f.adsLoader.onNativeAdsLoaded(positions, ads, outcome.getException());
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader l) {
        // Do nothing
    }
}
