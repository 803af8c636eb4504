/*
 * Builds and consumes the native-ad loader (id 9) for PregnancySummaryFragment. onCreateLoader
 * turns the expected ad positions in the args into NativeAdLoader options, and onLoadFinished
 * destroys the loader and passes the requested positions, entries and any error to the fragment's
 * adsLoader.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import app.taskloader.Loader;
import loader2.LoaderCallbacks;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;

public final class NativeAdsLoaderCallbacks implements LoaderCallbacks {

    public final PregnancySummaryFragment owner;

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // Only id 9 is built here; any other id throws.
        if (id != 9) {
            throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
        int[] positions = args.getIntArray(PregnancySummaryFragment.EXTRA_EXPECTED_ADS_POSITIONS);
        // Cover-media positions depend only on the number of ads and are applied only when the
        // strategy supports covers.
        int[] mediaPositions = AdUtils.generatePositions(positions.length);

        PregnancySummaryFragment f = this.owner;
        Context context = f.requireContext();
        AdOptions.Builder b = PregnancySummaryFragment.buildNativeArticleAdOptions(f, args);

        b.setExpectedPositions(positions);
        b.setAdChoicesPosition(AdUtils.getAdChoices(f.requireContext()));
        // Extra parameters at index i belong to the ad expected at positions[i].
        for (int i = 0; i < positions.length; i++) {
            b.setExtraParams(i,
                    AdManager.buildNativeAdPositionSlotParameters(positions[i]));
        }
        if (f.nativeAdStrategy.isCoverSupported()) {
            b.setCoverMediaEnabledPositions(mediaPositions);
        }
        NativeAdLoader loader = new NativeAdLoader(context, b.build());
        loader.setRecyclingAllowed(false);
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;

        int loaderId = loader.getId();

        // Results for other ids are ignored.
        if (loaderId != 9) {
            return;
        }
        // Read from the loader's own options, so they match the positions that were requested
        // rather than any later args.
        int[] expectedPositions = ((NativeAdLoader) loader).getOptions().getExpectedPositions();
        List entries = (List) outcome.getValue();
        PregnancySummaryFragment f = this.owner;
        if (f.getHost() != null) {
            // The loader is destroyed only while attached, but the result is delivered either way,
            // error included.
            NavigationUtils.destroyLoader(f.getJournalLoaderManager(), loaderId);
        }
        f.adsLoader.onNativeAdsLoaded(expectedPositions, entries, outcome.getException());
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    public NativeAdsLoaderCallbacks(PregnancySummaryFragment owner) {
        this.owner = owner;
    }
}
