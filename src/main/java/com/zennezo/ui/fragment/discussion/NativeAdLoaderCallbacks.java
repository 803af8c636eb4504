/*
 * Builds and consumes the native ad pinned on the linear community messages screen under loader id
 * 162. onCreateLoader makes a single ad position with cover media enabled on it. It adds content
 * URLs, the AdChoices placement, the correlator, tracking data and global and per-slot extra
 * parameters, then returns a NativeAdLoader on the fragment's activity. onLoadFinished pins the
 * first ad of the result on the adapter and onLoaderReset unpins it; both do nothing once the
 * fragment has no host. The fragment's correlatorProvider is shared with BannerAdLoaderCallbacks
 * and is created by whichever of the two needs it first.
 */
package com.zennezo.ui.fragment.discussion;

import app.adapter2.CommunityMessagesAdapter;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import loader2.LoaderCallbacks;
import loader2.LoaderManager;
import app.taskloader.Loader;

import android.os.Bundle;

import com.zennezo.ad.Ad;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.NativeAdLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;

public final class NativeAdLoaderCallbacks implements LoaderCallbacks {
    public final CommunityMessagesLinearFragment fragment;

    public NativeAdLoaderCallbacks(CommunityMessagesLinearFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 162: {
                // One position only, used both as the expected position and as the
                // cover-media-enabled position.
                int[] positions = AdUtils.generatePositions(1);
                CommunityMessagesLinearFragment fragment = this.fragment;
                String unitId = fragment.onMenuListener.getTrackingName();
                String zdCoreContentUrl = args.getString(CommunityMessagesLinearFragment.adsZdCoreContentUrlKey);
                AdOptions.Builder builder = new AdOptions.Builder(unitId)
                        .setExpectedPositions(positions)
                        .setLocation(null)
                        .setCoverMediaEnabledPositions(positions)
                        .setContentUrl(AdManager.getContentUrlCommunity())
                        .setZdCoreContentUrl(zdCoreContentUrl)
                        .setAdChoicesPosition(AdUtils.getAdChoices(fragment.requireContext()));
                // Same lazy setup as for banners, so both ad loaders of this fragment take
                // correlators from the same provider.
                if (fragment.correlatorProvider == null) {
                    fragment.correlatorProvider = AdUtils.getCorrelatorProvider(fragment);
                }
                builder
                        .setCorrelator(fragment.correlatorProvider.get())
                        .setTrackingAllowed(true)
                        .setTrackingInfo("YOUR_TRACKING_APP_ID", fragment.getScreenViewId())
                        .setPrebidRequestId(AdUtils.getPrebidRequestId(unitId));
                // The global extra parameters carry the "ugc" and "ct" keys; each slot then gets
                // its own parameter set built from its position.
                Bundle extraFirebaseParams = new Bundle(2);
                extraFirebaseParams.putString("ugc", "1");
                extraFirebaseParams.putString("ct", "discussion");
                builder.setExtraParams(extraFirebaseParams);
                for (int i = 0; i < positions.length; ++i) {
                    builder.setExtraParams(i,
                            AdManager.buildCommunityBannerAdPositionSlotParameters(positions[i]));
                }
                return new NativeAdLoader(fragment.getActivity(), builder.build());
            }
        }
        // Ids other than 162 get no loader.
        return null;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        final Outcome outcome = (Outcome) data;
        final int loaderId = loader.getId();
        switch (loaderId) {
            case 162: {
                CommunityMessagesLinearFragment fragment = this.fragment;
                // After detachment the adapter is left untouched.
                if (fragment.getHost() != null) {
                    List<AbstractAdEntry<?>> value = (List<AbstractAdEntry<?>>) outcome.getValue();
                    // Only the first ad is used; a null or empty list unpins the current ad.
                    AbstractAdEntry<?> ad = (value == null || value.isEmpty()) ? null : value.get(0);
                    fragment.adapter.setPinnedAd(ad);
                    // The loader is destroyed only on failure, after whatever value came back has
                    // been applied.
                    if (outcome.getException() != null) {
                        NavigationUtils.destroyLoader(LoaderManager.create(fragment), loaderId);
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        final int loaderId = loader.getId();
        switch (loaderId) {
            case 162: {
                CommunityMessagesLinearFragment fragment = this.fragment;
                if (fragment.getHost() != null) {
                    // Reset unpins the ad so nothing from the gone loader stays shown.
                    fragment.adapter.setPinnedAd(null);
                }
                break;
            }
        }
    }
}
