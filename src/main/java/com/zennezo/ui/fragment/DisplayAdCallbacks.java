/*
 * Loader callbacks that fetch banner ad requests for a TipDetailFragment and hand the result back
 * to it. Only loader id 2 is served. It is built from the fragment's ad options plus its expected
 * ad positions. The finished list, or null on reset, goes to TipDetailFragment.setBannerRequests.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ad.AdOptions;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;

public final class DisplayAdCallbacks implements LoaderManager.LoaderCallbacks {

    public final TipDetailFragment fragment;

    public DisplayAdCallbacks(TipDetailFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        // Any other id returns null, so this callback object must only be registered for id 2.
        if (id == 2) {
            final TipDetailFragment fragment = this.fragment;
            AdOptions.Builder builder = TipDetailFragment.buildAdOptions(fragment).setBannerNativeDesignExpectedPositions(fragment.adPositions);
            loader = new DisplayAdRequestsLoader(
                    fragment.requireContext(),
                    builder.build()
            );
        }
        return loader;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final Outcome result = (Outcome) data;
        final int ord = loader.getId();
        switch (ord) {
            case 2: {
                // The list is handed over even when the outcome carries an exception.
                final List ads = (List) result.getValue();
                TipDetailFragment.setBannerRequests(fragment, ads);
                // When the load failed, the loader is destroyed so that a later init creates a
                // fresh one instead of redelivering the failure.
                if (result.getException() != null) {
                    NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), ord);
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        final int ord = loader.getId();
        if (ord == 2) {
            // Clears the fragment's banner requests once the loader's data is no longer valid.
            TipDetailFragment.setBannerRequests(fragment, null);
        }
    }
}
