/*
 * Loader callbacks that load one native ad for a TipDetailFragment and feed it to the fragment's
 * NativeAdController. A loader is built for any id, but results and resets are acted on only for
 * id 1. The first ad of a result, or null, goes to the controller together with the fragment's
 * menu visibility. A failed load is destroyed so it is not redelivered.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

import com.zennezo.ad.Ad;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdController;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;

public final class NativeAdLoaderCallbacks2 implements LoaderManager.LoaderCallbacks {

    public final TipDetailFragment fragment;

    public NativeAdLoaderCallbacks2(TipDetailFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Options combine the fragment's base ad options with its ad positions, the AdChoices
        // placement for this context, and cover media enabled at Ad.DEFAULT_AD_POSITIONS.
        final TipDetailFragment fragment = this.fragment;
        int[] positions = fragment.adPositions;
        AdOptions.Builder builder = TipDetailFragment.buildAdOptions(fragment).setExpectedPositions(positions)
                .setAdChoicesPosition(AdUtils.getAdChoices(fragment.requireContext()))
                .setCoverMediaEnabledPositions(Ad.DEFAULT_AD_POSITIONS);

        return new NativeAdLoader(
                fragment.getContext(),
                builder.build()
        );
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Outcome result = (Outcome) data;
        int ord = loader.getId();
        switch (ord) {
            case 1: {
                final TipDetailFragment fragment = this.fragment;
                // Results that arrive after the fragment has left its host are dropped, including
                // the loader teardown.
                if (fragment.getHost() != null) {
                    final List ads = (List) result.getValue();
                    // An empty or null list is passed as a null ad, so the controller always gets
                    // a result for each load.
                    fragment.nativeAdController.onLoadFinished(
                            ads != null && !ads.isEmpty() ? (AbstractAdEntry<?>) ads.get(0) : null,
                            fragment.isMenuVisible()
                    );
                    // Destroying a failed loader makes the next init start a fresh request.
                    if (result.getException() != null) {
                        NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), ord);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        final int ord = loader.getId();
        if (ord == 1) {
            final NativeAdController controller = fragment.nativeAdController;
            // The controller may be null here, so it is checked before the reset is forwarded.
            if (controller != null) {
                controller.onLoaderReset();
            }
        }
    }
}
