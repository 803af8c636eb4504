/*
 * Drives the one loader the feeding history screen starts with id 7, which fetches content entries
 * for the CHILD ad placement, and forwards listener registration to the fragment's visibility
 * tracker. onCreateLoader builds a FetchLoader from the arguments bundle. When it finishes, the
 * entries either become a section of the fragment's adapter with their URLs passed to the timeline
 * loader, or, on error, the loader is destroyed. Other ids throw when created and are ignored when
 * finished.
 */
package com.zennezo.ui.feeding

import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.zennezo.R
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.fragment.FragmentLifecycleListener
import com.zennezo.ui.fragment.ItemCallback
import com.zennezo.utils.Outcome
import app.consent.util.IntentActions
import app.loaders.FetchLoader
import app.ads2.AdPlacement
import app.ads2.ContentEntry

class FeedingListLoaderCallbacks(
    val f: FeedingHistoryFragment,
) : LoaderManager.LoaderCallbacks<Any>, ItemCallback {

    /**
     * Selection registers the listener with the tracker; onItemUpdated below unregisters it.
     */
    override fun onItemSelected(listener: FragmentLifecycleListener) {
        f.visibilityTracker.register(listener)
    }

    override fun onItemUpdated(listener: FragmentLifecycleListener) {
        f.visibilityTracker.unregister(listener)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        return when (id) {
            7 -> {
                val context = f.requireContext()
                // A missing bundle throws here. The last-updated and child server ids default to
                // -1, the birthday to the Bundle default of 0, and the sync flag to true.
                val params = args!!
                FetchLoader(
                    context,
                    AdPlacement.CHILD,
                    params.getLong(IntentActions.LAST_UPDATED_KEY, -1),
                    params.getLong(IntentActions.CHILD_SERVER_ID_KEY, -1),
                    params.getLong(IntentActions.BIRTHDAY_KEY),
                    params.getBoolean(IntentActions.SYNC_FLAG_KEY, true)
                )
            }
            else -> throw IllegalArgumentException()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onLoadFinished(loader: Loader<Any>, data: Any) {
        val outcome = data as Outcome<*>
        when (loader.id) {
            7 -> {
                val exception = outcome.exception
                if (exception == null) {
                    val list = outcome.value as List<ContentEntry>
                    // One URL per entry in list order, later spread as varargs into the timeline
                    // load.
                    val params = Array(list.size) { i ->
                        list[i].url
                    }

                    // The read status is the user's (the local id the screen was opened with).
                    val userLocalId = f.arguments?.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L) ?: -1L

                    // The adapter and the timeline loader are each skipped when null,
                    // independently of each other.
                    f.adapter?.apply {
                        val items = FeedingItem.wrapVaccineItems(list)
                        setSection(f.getString(R.string.ad_placement_vaccine_section), items)
                    }

                    f.timelineLoader?.load(userLocalId, *params)
                } else {
                    // On failure the loader is destroyed and neither the adapter nor the timeline
                    // loader is touched.
                    val lm: LoaderManager = LoaderManager.getInstance(f)
                    NavigationUtils.destroyLoader(lm, loader.id)
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any>) {
    }
}
