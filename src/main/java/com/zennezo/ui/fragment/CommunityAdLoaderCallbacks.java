/*
 * Loader callbacks for the community group detail fragment that handle only loader id 161, an ad
 * request. onCreateLoader builds AdOptions from the expected positions and content URL passed in
 * the extras and returns a DisplayAdRequestsLoader. onLoadFinished hands the ad list to the
 * fragment and, on a successful non-empty result, schedules the fragment's refresh runnable. It
 * then destroys the loader and, if another request was queued meanwhile, asks the adapter for
 * missing ads. Reset passes null to the fragment instead of a list.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;
import android.os.Handler;

import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import app.adapter2.FeedAdapter3;

import java.util.List;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

public final class CommunityAdLoaderCallbacks implements LoaderCallbacks {
    public final CommunityGroupDetailFragment fragment;

    public CommunityAdLoaderCallbacks(CommunityGroupDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle extras) {
        switch (id) {
            // Ads request
            case 161: {
                // The extras are required to carry the expected positions array, because its
                // length is read below without a check. One ad size is generated per expected
                // position.
                int[] expectedPositions = extras.getIntArray(CommunityGroupDetailFragment.ADS_EXPECTED_POSITIONS_KEY);
                String zdCoreContentUrl = extras.getString(CommunityGroupDetailFragment.ADS_ZD_CORE_CONTENT_URL_KEY);
                CommunityGroupDetailFragment f = fragment;
                String name = f.pendingLoaderCallbacks.getTrackingName();
                AdOptions.Builder builder = new AdOptions.Builder(name)
                        .setPrebidRequestId(AdUtils.getPrebidRequestId(name))
                        .setAdsSizes(AdUtils.generateAdSizes(expectedPositions.length, FeedAdapter3.bannerAdSize))
                        .setExpectedPositions(expectedPositions)
                        .setLocation(null)
                        .setContentUrl(AdManager.getContentUrlCommunity())
                        .setZdCoreContentUrl(zdCoreContentUrl);
                // The correlator provider is created lazily on the fragment and then reused, so
                // later requests from the same fragment get the same provider.
                if (f.correlatorProvider == null) {
                    f.correlatorProvider = AdUtils.getCorrelatorProvider(f);
                }
                AdOptions.Builder builder2 = builder
                        .setCorrelator(f.correlatorProvider.get())
                        .setTrackingAllowed(true)
                        .setTrackingInfo("d050d4fa8c7943e8b31a86ece1a7913e", f.getScreenViewId());
                Bundle extraParams = new Bundle(2);
                extraParams.putString("ugc", "1");
                extraParams.putString("ct", "group");
                builder2.setExtraParams(extraParams);
                // Per-slot parameters are set by index. Example: positions {2, 7} give slot 0 the
                // parameters built for 2 and slot 1 those built for 7.
                for (int i = 0; i < expectedPositions.length; i++) {
                    builder2.setExtraParams(i,
                            AdManager.buildCommunityBannerAdPositionSlotParameters(expectedPositions[i]));
                }
                DisplayAdRequestsLoader loader = new DisplayAdRequestsLoader(f.requireContext(), builder2.build());
                loader.setRefreshTimeMs(0L, 0);
                return loader;
            }
        }
        // Any other id gets no loader from these callbacks.
        return null;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        int id = loader.getId();
        switch (id) {
            // Ads request
            case 161:
                // Save ads.
                CommunityGroupDetailFragment f = fragment;
                // The list is applied even when the outcome carries an exception; only the refresh
                // below depends on success.
                f.applyAdRequests((List) outcome.getValue());

                // Schedule the ads refresh
                if (outcome.getException() == null && !((List) outcome.getValue()).isEmpty()) {
                    Handler h = f.uiHandler;
                    Runnable r = f.refreshRunnable;
                    h.removeCallbacks(r);
                    h.postDelayed(r, f.refreshDelayMillis);
                }

                // Clean the loader up
                NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(f), id);

                // Queue up next request.
                if (f.adsRequestPending) {
                    // The flag is cleared even when the adapter is null; in that case nothing is
                    // requested.
                    f.adsRequestPending = false;
                    FeedAdapter3 adapter = f.adapter;
                    if (adapter != null) {
                        f.requestMissingAds(adapter);
                    }
                }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        int id = loader.getId();
        switch (id) {
            // Ads request
            case 161:
                // On reset, applyAdRequests receives null in place of a list.
                fragment.applyAdRequests(null);
        }
    }
}
