/*
 * Loader callbacks for a parenting feed fragment that create and consume the native ad loader
 * under id 7. onCreateLoader takes the expected positions from the arguments and sets them on the
 * fragment's ad options, together with the ad-choices placement and per-slot parameters. It adds
 * cover positions when the fragment's native ad strategy supports covers, and builds a
 * NativeAdLoader with recycling off. onLoadFinished reads the positions back from the loader's
 * options and destroys the loader if the fragment has a host. It then passes the positions, the
 * ads and any exception to the fragment's ads loader.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;

public final class NativeAdLoaderCallbacks4 implements LoaderManager.LoaderCallbacks<Outcome<List<Object>>> {
    public final ParentingFeedFragment fragment;

    public NativeAdLoaderCallbacks4(final ParentingFeedFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public Loader<Outcome<List<Object>>> onCreateLoader(final int id, final Bundle args) {
        switch (id) {
            case 7: {
                final int[] expectedAdsPositions = args.getIntArray(ParentingFeedFragment.expectedAdsPositionsKey);
                // Generate cover images positions.
                final int[] expectedCoverAdsPositions = AdUtils.generatePositions(expectedAdsPositions.length);
                final ParentingFeedFragment fragment = this.fragment;
                final Context context = fragment.requireContext();
                AdOptions.Builder b = ParentingFeedFragment.buildAdOptions(fragment, args);
                b.setExpectedPositions(expectedAdsPositions);
                b.setAdChoicesPosition(AdUtils.getAdChoices(fragment.requireContext()));
                // Set positions of slots.
                for (int i = 0; i < expectedAdsPositions.length; ++i) {
                    b.setExtraParams(i, AdManager.buildNativeAdPositionSlotParameters(expectedAdsPositions[i]));
                }
                // The cover positions above are always computed but are applied only when covers
                // are supported.
                if (fragment.nativeAdStrategy.isCoverSupported()) {
                    b.setCoverMediaEnabledPositions(expectedCoverAdsPositions);
                }
                final NativeAdLoader loader = new NativeAdLoader(context, b.build());
                loader.setRecyclingAllowed(false);
                return loader;
            }
            default:
                // Only id 7 is handled, so these callbacks must be registered for that id alone.
                throw new IllegalArgumentException("Unsupported loader id=" + id);
        }
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Outcome<List<Object>>> loader,
            final Outcome<List<Object>> data) {
        final int id = loader.getId();
        switch (id) {
            case 7: {
                final int[] adPositions = ((NativeAdLoader) loader).getOptions().getExpectedPositions();
                final List<Object> nativeAds = data.getValue();
                // Release loader.
                final ParentingFeedFragment fragment = this.fragment;
                if (fragment.getHost() != null) {
                    NavigationUtils.destroyLoader(fragment.getLoaderManagerHelper(), id);
                }
                // The exception is passed along with the ads, so a failed load still reaches the
                // ads loader with its cause.
                fragment.adsLoader.onNativeAdsLoaded(adPositions, nativeAds, data.getException());
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Outcome<List<Object>>> loader) {
    }
}
