/*
 * Creates and consumes the banner-design ad request loader with id 19 for a
 * PregnancySummaryFragment. onCreateLoader turns the expected slot positions in the arguments into
 * AdOptions and a DisplayAdRequestsLoader. onLoadFinished reads those positions back from the
 * finished loader and hands them, with the returned ad list, to the fragment's adsLoader.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;
import loader2.LoaderCallbacks;
import app.taskloader.Loader;

import java.util.List;

public final class BannerAdLoaderCallbacks implements LoaderCallbacks {
    public final PregnancySummaryFragment owner;

    public BannerAdLoaderCallbacks(PregnancySummaryFragment owner) {
        this.owner = owner;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle arg) {
        if (id == 19) {
            // The arguments must carry this int array; if it is missing, positions is null and the
            // loop bound below throws.
            final int[] positions = arg.getIntArray(PregnancySummaryFragment.EXTRA_EXPECTED_ADS_POSITIONS);
            final PregnancySummaryFragment f = this.owner;
            final AdOptions.Builder builder = PregnancySummaryFragment.buildNativeArticleAdOptions(f, arg);
            builder.setBannerNativeDesignExpectedPositions(positions);
            // Extra params are keyed by slot index, not by position value: positions {3, 9} give
            // slot 0 the parameters built for 3 and slot 1 those built for 9.
            for (int i = 0, count = positions.length; i < count; ++i) {
                builder.setExtraParams(i, AdManager.buildNativeAdPositionSlotParameters(positions[i]));
            }
            return new DisplayAdRequestsLoader(f.requireContext(), builder.build());
        }
        else {
            // Only id 19 is served; any other id is a caller error.
            throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader l, Object data) {
        final Outcome outcome = (Outcome) data;
        final int loaderId = l.getId();
        if (loaderId == 19) {
            // Taking the positions from the loader's own options keeps them paired with the ads
            // that loader actually requested.
            final int[] positions = ((DisplayAdRequestsLoader) l).getOptions().getExpectedPositions();
            final List ads = (List) outcome.getValue();
            final PregnancySummaryFragment f = this.owner;
            // Without a host the loader is left alone, but the ads are still delivered to
            // adsLoader below.
            if (f.getHost() != null) {
                // Destroy the loader.
                NavigationUtils.destroyLoader(f.getJournalLoaderManager(), loaderId);
            }
            f.adsLoader.onBannerAdsLoaded(ads, positions);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader l) {
        // Do nothing
    }
}
