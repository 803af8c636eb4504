/*
 * Supplies the loader callbacks that fetch banner ads for the wrapped fragment. onCreateLoader
 * builds a display-ad request loader for id 0, onLoadFinished hands its banner requests to
 * FeedingTrackerFragment.updateBannerRequests, and onLoaderReset clears them with null. The
 * fragment must be attached when the loader is built, since requireContext is called then.
 */
package com.zennezo.ui.feeding

import android.os.Bundle
import app.taskloader.Loader
import com.google.android.gms.ads.AdSize
import loader2.LoaderCallbacks

class AdLoaderCallbacks constructor(@JvmField val fragment: com.zennezo.ui.feeding.FeedingTrackerFragment) : LoaderCallbacks {
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<*> {
        // Only id 0 is supported; any other id throws IllegalArgumentException, so this object
        // must be registered for loader 0 alone.
        when (id) {
            0 -> {
                val bannerAd: AdSize = com.zennezo.ui.feeding.FeedingTrackerFragment.bannerSize
                val optionsBuilder = com.zennezo.ad.AdOptions.Builder(com.zennezo.ad.Ad.TRACKER_HISTORY_AD_UNIT)
                        .setTrackingAllowed(true)
                val sizes = com.zennezo.ad.AdUtils.generateAdSizes(1, com.zennezo.ui.feeding.FeedingTrackerFragment.bannerSize)
                // The prebid id is derived from the ad unit the builder was created with, so it is
                // read back from the builder after construction.
                optionsBuilder.setPrebidRequestId(com.zennezo.ad.AdUtils.getPrebidRequestId(optionsBuilder.getAdUnitId()))
                optionsBuilder.setExpectedPositions(com.zennezo.ui.feeding.FeedingTrackerFragment.adPositions)
                optionsBuilder.setAdsSizes(sizes)
                optionsBuilder.setExtraParams(id, com.zennezo.ad.AdManager.buildBannerAdFeedingTrackerParameters())
                optionsBuilder.setCorrelator(fragment.getCorrelatorProvider().get())
                optionsBuilder.setTrackingInfo("cbda36b28c35411392cb7a966f3b22dd", fragment.getScreenViewId())
                return com.zennezo.ad.DisplayAdRequestsLoader(
                        fragment.requireContext(), optionsBuilder.build())
            }
            else -> throw IllegalArgumentException()
        }
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val result = data as com.zennezo.utils.Outcome<*>
        val id = loader.id

        when (id) {
            0 -> {
                com.zennezo.ui.feeding.FeedingTrackerFragment.updateBannerRequests(fragment,
                        result.value as List<com.zennezo.ad.BannerAdRequest>?)
                // The banner list is handed over before the error check, so a failed result still
                // updates the fragment with whatever value it carries before loader 0 is
                // destroyed.
                if (result.exception != null) {
                    com.zennezo.ui.NavigationUtils.destroyLoader(
                            loader2.LoaderManager.getInstance(fragment), id)
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
        when (loader.id) {
            0 -> com.zennezo.ui.feeding.FeedingTrackerFragment.updateBannerRequests(fragment, null)
        }
    }
}
