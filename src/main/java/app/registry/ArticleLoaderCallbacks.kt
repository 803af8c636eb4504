package app.registry

import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.helpers.AppHelpers
import com.zennezo.ad.Ad
import com.zennezo.ad.AdManager
import com.zennezo.ad.AdOptions
import com.zennezo.ad.AdUtils
import com.zennezo.ad.NativeAdLoader
import com.zennezo.content.model.PregnancyFeed
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.Outcome
import content.articles.Article
import java.util.Arrays

/**
 * Loader callbacks for the registry feed's native ads (loader id 2): one ad per expected position,
 * asked with the feed article's ad zone and targeting. Each loaded ad goes into the adapter slot of
 * its position.
 */
class ArticleLoaderCallbacks(private val fragment: RegistryFeedFragment) :
    LoaderManager.LoaderCallbacks<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        if (id != 2) {
            throw IllegalArgumentException("Unsupported loader id=$id")
        }
        val fragment = fragment
        val context = fragment.requireContext()
        val article = AppHelpers.getParcelableCompat(args!!, RegistryFeedFragment.ARTICLE_KEY, Article::class.java)!!
        val positions = args.getIntArray(RegistryFeedFragment.EXPECTED_ADS_POSITIONS_KEY)!!
        // Created once per fragment; applyFeedResult refreshes it when the feed changes.
        var correlatorProvider = fragment.correlatorProvider
        if (correlatorProvider == null) {
            correlatorProvider = AdUtils.getCorrelatorProvider(fragment)
            fragment.correlatorProvider = correlatorProvider
        }
        val contentUrl = AdManager.getContentUrlNativeArticle(article)
        val builder = AdOptions.Builder(Ad.createNativeArticlesUnitId(article))
            .setExtraParams(AdManager.buildNativeArticleAdExtras(article))
            .setContentUrl(contentUrl)
            .setZdCoreContentUrl(contentUrl)
            .setCorrelator(correlatorProvider.get())
            .setTrackingAllowed(fragment.isDisplayable())
            .setExpectedPositions(positions)
            .setAdChoicesPosition(AdUtils.getAdChoices(context))
        for (i in positions.indices) {
            builder.setExtraParams(i, AdManager.buildNativeAdPositionSlotParameters(positions[i]))
        }
        if (fragment.adStrategy?.isCoverSupported == true) {
            builder.setCoverMediaEnabledPositions(positions)
        }
        return NativeAdLoader(context, builder.build())
    }

    /**
     * A failed load leaves the slots empty and destroys the loader, so the next feed change asks
     * again.
     */
    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val outcome = data as Outcome<*>
        val fragment = fragment
        if (outcome.exception != null && fragment.host != null) {
            NavigationUtils.destroyLoader(fragment.obtainLoaderManager(), loader.id)
        }
        showAds(fragment.adapter, outcome.value as List<*>?)
    }

    /**
     * The loader releases its ads on reset, so the adapter drops them.
     */
    override fun onLoaderReset(loader: Loader<Any?>) {
        showAds(fragment.adapter, null)
    }

    companion object {
        @JvmStatic
        fun showAds(adapter: FeedAdapter, ads: List<*>?) {
            adapter.pendingItems = ads
            Arrays.fill(adapter.slots, null)
            if (ads != null) {
                placeAds(ads, adapter.slots)
            }
            adapter.rebuildItems()
        }

        /**
         * Each ad goes into the slot of its position (the command stores the position in
         * sortOrder); ads past the last slot are dropped.
         */
        @JvmStatic
        fun placeAds(ads: List<*>, slots: Array<Any?>) {
            for (ad in ads) {
                val entry = ad as PregnancyFeed.AbstractAdEntry<*>
                if (entry.sortOrder in slots.indices) {
                    slots[entry.sortOrder] = entry
                }
            }
        }
    }
}
