package com.zennezo.ui.fragment

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import app.dailydeals.DailyDealsLoader
import app.dailydeals.ProductsResponse
import app.taskloader.Loader
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.Outcome
import loader2.LoaderCallbacks

/**
 * The daily deals loader of a [SessionLoaderHost] (the parenting feed's loader 14, the pregnancy
 * summary's loader 24): it fetches the deals for the host's schedule chain and request id, and hands
 * the products and their shopping links module to the owner's adapter, which shows them in its
 * commerce row. A failed load is dropped, so the next load fetches again.
 */
class SessionLoaderCallbacks(
    @JvmField val context: Context,
    @JvmField val host: SessionLoaderHost,
    @JvmField val loaderManager: LoaderManager
) : LoaderCallbacks {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<*> {
        if (id != host.getLoaderId()) {
            throw IllegalArgumentException("Unsupported loader id=$id")
        }
        return DailyDealsLoader(context, host.sessionManager, host.loaderId2)
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val outcome = data as Outcome<*>
        if (outcome.exception != null) {
            NavigationUtils.destroyLoader(loaderManager, loader.id)
            return
        }
        val response = outcome.value as ProductsResponse? ?: return
        when (val owner = host.owner) {
            is PregnancySummaryFragment -> {
                val adapter = owner.adapter ?: return
                adapter.recommendedList = response.products.filterNotNull()
                adapter.promoInfoAlt = response.shoppingLinksModule
                adapter.rebuildItems()
            }
            is ParentingFeedFragment -> {
                val adapter = owner.feedAdapter ?: return
                adapter.recommendedProducts = response.products.filterNotNull()
                adapter.recommendedBanner = response.shoppingLinksModule
                adapter.rebuildItems()
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
    }
}
