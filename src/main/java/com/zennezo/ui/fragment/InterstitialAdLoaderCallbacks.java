/*
 * Supplies loader callbacks to a PregnancySummaryFragment and reacts only to loader id 20. For
 * that id it builds ad options from the fragment and the loader arguments. It adds slot parameters
 * for each interstitial position and creates an InterstitialAdRequestsLoader. A finished load
 * passes the result list back to the fragment, and destroys the loader if the outcome carries an
 * exception. A reset passes null to the fragment.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import app.taskloader.Loader;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.InterstitialAdRequestsLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;
import loader2.LoaderCallbacks;

public final class InterstitialAdLoaderCallbacks implements LoaderCallbacks {

    public final PregnancySummaryFragment fragment;

    public InterstitialAdLoaderCallbacks(PregnancySummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        // Any other id yields null, so this object creates only the id 20 loader.
        if (id == 20) {
            AdOptions.Builder builder = PregnancySummaryFragment.buildNativeArticleAdOptions(fragment, args);
            builder.setInterstitialAdPosition();
            int[] positions = builder.getInterstitialAdPosition();
            if (positions != null) {
                // Each index i of the positions array gets its own slot parameters, e.g. three
                // positions give indices 0, 1 and 2.
                for (int i = 0; i < positions.length; i++) {
                    Bundle slotParameters =
                            AdManager.buildInterstitialAdPositionSlotParameters(i);
                    builder.setExtraParams(i, slotParameters);
                }
            }
            loader = new InterstitialAdRequestsLoader(fragment.requireContext(), builder.build());
        }
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object obj) {
        // The cast assumes every result delivered here is an Outcome.
        Outcome<?> result =
                (Outcome<?>) obj;
        final int id = loader.getId();

        if (id == 20) {
            // The value is handed over even when an exception is also present.
            PregnancySummaryFragment.onInterstitialAdsLoaded(fragment, (List) result.getValue());
            Throwable error = result.getException();
            if (error != null) {
                // Removing the failed loader means a later init with id 20 builds a new request
                // instead of reusing this one.
                NavigationUtils.destroyLoader(fragment.getJournalLoaderManager(), id);
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        if (loader.getId() == 20) {
            // Null tells the fragment that the previously delivered list is no longer valid.
            PregnancySummaryFragment.onInterstitialAdsLoaded(fragment, null);
        }
    }
}
