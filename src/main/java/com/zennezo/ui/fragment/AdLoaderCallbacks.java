/*
 * Builds and consumes the native ad loader for NativeArticleFragment2's loader id 2.
 * onCreateLoader turns the fragment's adPositions into AdOptions, with one extra-params entry per
 * position index, and wraps them in a NativeAdLoader; any other id gets null. When a load
 * finishes, its product list goes to applyProducts with the fragment's adStrategy. A failed load
 * or a reset passes null instead.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import loader2.LoaderCallbacks;
import loader2.LoaderManager;
import app.taskloader.Loader;

import java.util.List;

public final class AdLoaderCallbacks implements LoaderCallbacks {
    public final NativeArticleFragment2 fragment;

    public AdLoaderCallbacks(NativeArticleFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        Loader result = null;
        if (id == 2) {
            final NativeArticleFragment2 f = fragment;
            AdOptions.Builder optionsBuilder = NativeArticleFragment2.buildArticleAdOptions(f, args);
            int[] positions = f.adPositions;
            optionsBuilder.setExpectedPositions(positions);
            // Ads alignment.
            optionsBuilder.setAdChoicesPosition(AdUtils.getAdChoices(f.requireContext()));
            // Cover image enabled.
            if (f.nativeAdStrategy.isCoverSupported()) {
                // Cover media is enabled for the same positions array, so either every slot gets
                // it or none does.
                optionsBuilder.setCoverMediaEnabledPositions(positions);
            }
            // Extra params are keyed by index i, not by the position value; for positions {3, 8},
            // index 0 gets the parameters built for 3 and index 1 those for 8.
            for (int i = 0; i < positions.length; i++) {
                optionsBuilder.setExtraParams(i, AdManager
                        .buildYourBabyNativeAdPositionSlotParameters(positions[i]));
            }
            NativeAdLoader nativeAdLoader = new NativeAdLoader(f.getContext(), optionsBuilder.build());
            result = nativeAdLoader;
        }
        return result;
    }

    @Override
    public final void onLoaderReset(@NonNull final Loader loader) {
        // A reset clears the ads by applying a null product list.
        NativeArticleFragment2.applyProducts(fragment, fragment.adStrategy, null);
    }

    @Override
    public final void onLoadFinished(@NonNull Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        final int id = loader.getId();
        if (id == 2) {
            Exception e = outcome.getException();
            final NativeArticleFragment2 f = fragment;
            // On failure the ads are cleared first, then the loader for this id is destroyed; the
            // host check limits the LoaderManager lookup to a fragment that is still attached.
            if (e == null) {
                NativeArticleFragment2.applyProducts(f, f.adStrategy, (List) outcome.getValue());
            } else {
                NativeArticleFragment2.applyProducts(f, f.adStrategy, null);
                if (f.getHost() != null) {
                    NavigationUtils.destroyLoader(LoaderManager.getInstance(f), id);
                }
            }
        }
    }
}
