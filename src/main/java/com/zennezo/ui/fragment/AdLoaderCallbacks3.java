/*
 * Loads one native search ad for SearchResultsFragment2 and feeds the result into the fragment's
 * BaseFeedAdapter. onCreateLoader builds the NativeAdLoader options for loader id 160.
 * onLoadFinished stores the first returned ad entry in the adapter's nativeAd field and re-submits
 * the adapter's items so the list redraws. onLoaderReset clears that entry again. The fragment's
 * correlatorProvider is created lazily here and kept on the fragment, and a failed load destroys
 * the loader with id 160.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import app.adapter2.BaseFeedAdapter;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

import java.util.List;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

public final class AdLoaderCallbacks3 implements LoaderCallbacks {

    public final SearchResultsFragment2 fragment;

    public AdLoaderCallbacks3(SearchResultsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 160 builds a loader; any other id falls through the switch and null is returned.
        Loader loader = null;
        switch (id) {
            case 160: {
                // One ad slot is requested, and this positions array drives both the expected
                // positions and the per-slot parameter loop below.
                int[] positions = AdUtils.generatePositions(1);
                String adUnitId = Ad.SEARCH_AD_UNIT;
                AdOptions.Builder builder = new AdOptions.Builder(adUnitId)
                        .setExpectedPositions(positions);
                final SearchResultsFragment2 fragment = this.fragment;
                builder.setLocation(null)
                        .setContentUrl(AdManager.getContentUrlSearch());
                // The correlator provider is created on first use and stored on the fragment, so
                // later requests from the same fragment reuse it.
                if (fragment.correlatorProvider == null) {
                    fragment.correlatorProvider = AdUtils.getCorrelatorProvider(fragment);
                }
                builder.setCorrelator(fragment.correlatorProvider.get())
                        .setTrackingAllowed(true)
                        .setTrackingInfo(fragment.getText2(), fragment.getScreenViewId())
                        .setPrebidRequestId(AdUtils.getPrebidRequestId(adUnitId));

                // These are request-wide extra parameters; the per-slot parameters added in the
                // loop are keyed by slot index i, not by feed position.
                Bundle params = new Bundle(1);
                params.putString("ugc", "1");

                builder.setExtraParams(params);

                for (int i = 0; i < positions.length; ++i) {
                    Bundle requestParams = AdManager.buildNativeAdPositionSlotParameters(positions[i]);
                    builder.setExtraParams(i, requestParams);
                }
                loader = new NativeAdLoader(fragment.getActivity(), builder.build());
            } break;
        }
        return loader;
    }

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Outcome<List<AbstractAdEntry<?>>> outcome = (Outcome<List<AbstractAdEntry<?>>>) data;
        int id = loader.getId();
        switch (id) {
            case 160: {
                SearchResultsFragment2 fragment = this.fragment;
                // A result that arrives after the fragment has lost its host is ignored, so the
                // adapter of a detached fragment is never touched.
                if (fragment.getHost() == null) {
                    break;
                }
                List<AbstractAdEntry<?>> items = outcome.getValue();
                // Only the first entry is used. A null or empty list yields null, so an empty
                // result replaces a shown ad with no ad.
                AbstractAdEntry<?> nativeAdEntry = items == null || items.isEmpty() ? null : items.get(0);

                BaseFeedAdapter adapter = (BaseFeedAdapter) fragment.adapter;
                // This is a reference comparison: the items are re-submitted through setSelected
                // only when a different entry object arrives, so redelivering the same ad causes
                // no redraw.
                if (adapter.nativeAd != nativeAdEntry) {
                    adapter.nativeAd = nativeAdEntry;
                    adapter.setSelected(adapter.items);
                }
                // The value is applied before this error check, so a failed outcome still updates
                // the ad; only after that is loader id 160 destroyed.
                if (outcome.getException() != null) {
                    NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(fragment), id);
                }
            } break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        int id = loader.getId();
        switch (id) {
            case 160: {
                SearchResultsFragment2 fragment = this.fragment;
                if (fragment.getHost() == null) {
                    break;
                }
                BaseFeedAdapter adapter = (BaseFeedAdapter) fragment.adapter;
                // The items are re-submitted only when an ad was actually set, so resetting with
                // no ad shown does no work.
                if (adapter.nativeAd != null) {
                    adapter.nativeAd = null;
                    adapter.setSelected(adapter.items);
                }
            } break;
        }
    }
}
