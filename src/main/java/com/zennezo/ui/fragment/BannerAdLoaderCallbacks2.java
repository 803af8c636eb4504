/*
 * Builds and consumes the banner ad request loader for NativeArticleFragment2's loader id 3.
 * onCreateLoader uses the fragment's adPositions and, when its adStrategy implements
 * BannerAdSlotCallbacks, the banner sizes that strategy supplies, and returns a
 * DisplayAdRequestsLoader; any other id gets null. The request list from a finished load goes to
 * applyBannerRequests for the fragment's adStrategy, and a reset passes null.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import loader2.LoaderCallbacks;
import loader2.LoaderManager;
import app.taskloader.Loader;
import app.ui.widgets.BannerAdSlotCallbacks;

import java.util.List;

public final class BannerAdLoaderCallbacks2 implements LoaderCallbacks {
    public final NativeArticleFragment2 fragment;

    public BannerAdLoaderCallbacks2(NativeArticleFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        Loader result = null;
        if (id == 3) {
            NativeArticleFragment2 f = fragment;
            AdOptions.Builder optionsBuilder = NativeArticleFragment2.buildArticleAdOptions(f, args);

            int[] positions = f.adPositions;

            // A strategy without BannerAdSlotCallbacks yields an empty size array rather than
            // null; otherwise it is asked for sizes for positions.length slots.
            AdSize[] sizes = f.adStrategy instanceof BannerAdSlotCallbacks ?
                    ((BannerAdSlotCallbacks) f.adStrategy).getAdSizes(positions.length) :
                    new AdSize[0];

            optionsBuilder.setExpectedPositions(positions);
            optionsBuilder.setAdsSizes(sizes);
            // Per-slot parameters are keyed by index, so index i carries the banner parameters
            // built for positions[i].
            for (int i = 0; i < positions.length; i++) {
                optionsBuilder.setExtraParams(i, AdManager
                        .buildYourBabyBannerAdPositionSlotParameters(positions[i]));
            }
            result = new DisplayAdRequestsLoader(f.requireContext(), optionsBuilder.build());
        }
        return result;
    }

    @Override
    public final void onLoaderReset(@NonNull Loader loader) {
        if (loader.getId() == 3) {
            NativeArticleFragment2.applyBannerRequests(
                    fragment.adStrategy,
                    null);
        }
    }

    @Override
    public final void onLoadFinished(@NonNull Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        final int id = loader.getId();
        if (id == 3) {
            // The outcome's value is applied first; then, if the outcome carries an exception, the
            // loader for this id is destroyed.
            NativeArticleFragment2.applyBannerRequests(
                    fragment.adStrategy,
                    (List) outcome.getValue());
            if (outcome.getException() != null) {
                NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id);
            }
        }
    }
}
