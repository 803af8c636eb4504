/*
 * Builds and consumes the banner-ad loader for the linear community messages screen under loader
 * id 173. onCreateLoader reads the banner and native ad counts and a content URL from the args
 * bundle. It assembles AdOptions with one medium-rectangle size and one slot parameter set per
 * generated position, and returns a DisplayAdRequestsLoader. onLoadFinished hands the resulting
 * banner requests to the fragment's adapter and destroys the loader when the outcome carries an
 * exception, while onLoaderReset clears the adapter's banners. The fragment's correlatorProvider
 * is shared state, created here on first use if it is still null.
 */
package com.zennezo.ui.fragment.discussion;

import app.adapter2.CommunityMessagesAdapter;
import loader2.LoaderCallbacks;
import loader2.LoaderManager;
import app.taskloader.Loader;

import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;

public final class BannerAdLoaderCallbacks implements LoaderCallbacks {
    public final CommunityMessagesLinearFragment fragment;

    public BannerAdLoaderCallbacks(CommunityMessagesLinearFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 173: {
                // The banner count drives both the generated positions and the number of ad sizes,
                // so sizes and positions line up index by index.
                int adCount = args.getInt(CommunityMessagesLinearFragment.adsCountCommunityMessagesBannerKey);
                int[] positions = AdUtils.generatePositions(
                        adCount,
                        args.getInt(CommunityMessagesLinearFragment.adsCountCommunityMessagesNativeKey));

                CommunityMessagesLinearFragment fragment = this.fragment;
                String unitId = fragment.onMenuListener.getTrackingName();
                String zdCoreContentUrl = args.getString(CommunityMessagesLinearFragment.adsZdCoreContentUrlKey);

                AdOptions.Builder builder = new AdOptions.Builder(unitId)
                        .setPrebidRequestId(AdUtils.getPrebidRequestId(unitId))
                        .setAdsSizes(AdUtils.generateAdSizes(adCount, AdSize.MEDIUM_RECTANGLE))
                        .setExpectedPositions(positions)
                        .setLocation(null)
                        .setContentUrl(AdManager.getContentUrlCommunity())
                        .setZdCoreContentUrl(zdCoreContentUrl);
                // Created lazily and stored on the fragment; NativeAdLoaderCallbacks checks and
                // fills the same field, so both ad loaders share one provider.
                if (fragment.correlatorProvider == null) {
                    fragment.correlatorProvider = AdUtils.getCorrelatorProvider(fragment);
                }
                builder
                        .setCorrelator(fragment.correlatorProvider.get())
                        .setTrackingAllowed(true)
                        .setTrackingInfo("YOUR_TRACKING_APP_ID", fragment.getScreenViewId());
                Bundle extraFirebaseParams = new Bundle(1);
                extraFirebaseParams.putString("ugc", "1");
                builder.setExtraParams(extraFirebaseParams);
                // Slot i gets parameters derived from positions[i]; for three positions this adds
                // parameter sets at indexes 0, 1 and 2.
                for (int i = 0; i < positions.length; ++i) {
                    builder.setExtraParams(i,
                            AdManager.buildBannerAdPositionSlotParameters(positions[i]));
                }
                return new DisplayAdRequestsLoader(fragment.requireContext(), builder.build());
            }
        }
        // Any other id yields no loader.
        return null;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        final Outcome outcome = (Outcome) data;
        final int loaderId = loader.getId();
        switch (loaderId) {
            case 173: {
                List<BannerAdRequest> value = (List<BannerAdRequest>) outcome.getValue();
                // A null or empty list is passed as null rather than as an empty array, so the
                // adapter sees a single "no banners" state.
                fragment.adapter.setBannerAds(value == null || value.isEmpty() ? null :
                        value.toArray(new BannerAdRequest[0]));
                // The value is applied above even when an exception is present; only then is the
                // loader destroyed, so a failed request does not stay registered.
                if (outcome.getException() != null) {
                    NavigationUtils.destroyLoader(LoaderManager.create(fragment), loaderId);
                }
                break;
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        final int loaderId = loader.getId();
        switch (loaderId) {
            case 173:
                // Reset drops the banners so the adapter holds no results from a loader that is
                // gone.
                fragment.adapter.setBannerAds(null);
                break;
        }
    }
}
