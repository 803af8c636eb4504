/*
 * Loader callbacks that fetch display ad requests for a PollFragment and hand them to its adapter.
 * Only loader id 262 is handled. Creation builds ad options from the fragment and the loader
 * arguments. A finished load passes the resulting list to PollFragment.applyBannerRequests, and a
 * reset passes null in its place.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ad.AdOptions;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;

public final class AdLoaderCallbacks2 implements LoaderManager.LoaderCallbacks {
    public final PollFragment fragment;

    public AdLoaderCallbacks2(PollFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader onCreateLoader(
            int id, Bundle args) {
        // Any id other than 262 returns null, so no loader is created for it.
        Loader loader = null;
        if (id == 262) {
            PollFragment f = fragment;
            AdOptions.Builder builder = PollFragment.buildAdOptions(f, args);
            // Expected banner positions are read from the fragment's adPositions when the loader
            // is created.
            builder.setBannerNativeDesignExpectedPositions(f.adPositions);
            loader = new DisplayAdRequestsLoader(f.requireContext(), builder.build());
        }
        return loader;
    }

    @Override
    public final void onLoadFinished(
            Loader loader,
            Object data) {
        Outcome outcome = (Outcome) data;
        final int id = loader.getId();
        if (id == 262) {
            final PollFragment f = fragment;
            // The value is applied before the exception check, so whatever list the outcome holds
            // is passed on even when the load failed.
            PollFragment.applyBannerRequests(f, f.adapter, (List) outcome.getValue());

            if (outcome.getException() != null) {
                // After a failure, the loader with this id is destroyed through NavigationUtils.
                NavigationUtils.destroyLoader(LoaderManager.getInstance(f), id);
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        if (loader.getId() == 262) {
            final PollFragment f = fragment;
            PollFragment.applyBannerRequests(f, f.adapter, null);
        }
    }
}
