/*
 * Loader callbacks for a parenting feed fragment that create and consume the banner ad request
 * loader under id 12. onCreateLoader reads the expected ad positions from the arguments, adds them
 * to the fragment's ad options and returns a DisplayAdRequestsLoader. onLoadFinished takes the
 * positions back from that loader's options, destroys the loader while the fragment is attached,
 * and hands the ads and positions to the fragment's ads loader.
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

public final class BannerAdLoaderCallbacks3
        implements LoaderManager.LoaderCallbacks<Outcome<List<Object>>> {

    public final ParentingFeedFragment fragment;

    public BannerAdLoaderCallbacks3(final ParentingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Loader<Outcome<List<Object>>> onCreateLoader(final int id, final Bundle args) {
        switch (id) {
            case 12: {
                // args must carry the positions array; a null args bundle throws a
                // NullPointerException here.
                final int[] expectedPositions = args.getIntArray(ParentingFeedFragment.expectedAdsPositionsKey);
                final ParentingFeedFragment fragment = this.fragment;
                final AdOptions.Builder b = ParentingFeedFragment.buildAdOptions(fragment, args);
                b.setBannerNativeDesignExpectedPositions(expectedPositions);
                return new DisplayAdRequestsLoader(fragment.requireContext(), b.build());
            }
            default:
                // Only id 12 is handled, so these callbacks must be registered for that id alone.
                throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Outcome<List<Object>>> loader,
            final Outcome<List<Object>> data) {
        final int id = loader.getId();
        switch (id) {
            case 12: {
                // Positions come from the finished loader's built options, not from the result.
                final int[] adPositions =
                        ((DisplayAdRequestsLoader) loader).getOptions().getExpectedPositions();
                final List<Object> bannerAds = data.getValue();
                // Release loader.
                final ParentingFeedFragment fragment = this.fragment;
                // The loader is destroyed only while the fragment has a host; the ads are
                // delivered either way.
                if (fragment.getHost() != null) {
                    NavigationUtils.destroyLoader(fragment.getLoaderManagerHelper(), id);
                }
                fragment.adsLoader.onBannerAdsLoaded(bannerAds, adPositions);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Outcome<List<Object>>> loader) {
    }
}
