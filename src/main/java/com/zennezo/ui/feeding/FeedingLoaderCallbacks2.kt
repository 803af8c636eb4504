/*
 * Supplies the loaders of `FeedingHistoryTimelineFragment` and handles their results, with
 * behaviour picked by `type`. Type 0 builds an `ActivityHistoryLoader` for loader id 1 over a
 * start/end range and, once loaded, stores the activity in `adItem` and starts the ad loaders. Any
 * other type builds an `AccountTextLoader` for loader id 5 and shows the returned widget group as
 * an adapter section. A mismatched id throws `IllegalArgumentException`.
 */
package com.zennezo.ui.feeding

import android.accounts.Account
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import content.articles.ArticleWidgetGroup
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.Outcome
import app.consent.util.IntentActions as Extras
import app.helpers.getParcelableCompat
import app.loaders.AccountTextLoader
import app.activity.Activity2

class FeedingLoaderCallbacks2(
	private val fragment: FeedingHistoryTimelineFragment,
	private val type: Int,
) : LoaderManager.LoaderCallbacks<Any?> {

	@Suppress("UNCHECKED_CAST")
	override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
		return when (type) {
			0 -> {
				if (id != 1 || args == null) {
					throw IllegalArgumentException()
				}
				// Both range bounds fall back to -1 when the bundle lacks them.
				val start = args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L)
				val end = args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1L)

				ActivityHistoryLoader.forRange(
					fragment.requireContext(),
					start,
					end,
				) as Loader<Any?>
			}
			else -> {
				// Null args throw `NullPointerException` here, before the id check runs.
				val bundle = args!!
				val widgetId =
					bundle.getString(FeedingHistoryTimelineFragment.RECOMMENDED_READING_WIDGET_ID_KEY)
				val account: Account? =
					bundle.getParcelableCompat(Extras.EXTRA_ACCOUNT, Account::class.java)
				val refresh = bundle.getBoolean(Extras.EXTRA_REFRESH, true)
				if (id != 5) {
					throw IllegalArgumentException()
				}
				// A missing widget id key throws here, because of the `!!`.
				AccountTextLoader(fragment.requireContext(), account, widgetId!!, refresh)
			}
		}
	}

	override fun onLoaderReset(loader: Loader<Any?>) {
	}

	@Suppress("UNCHECKED_CAST")
	override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
		when (type) {
			0 -> {
				data as Outcome<Activity2?>
				val activity = data.value
				val fragment = fragment
				val manager = LoaderManager.getInstance(fragment)
				// A failed load destroys the loader, but the lines below still run with its value,
				// which may be null.
				if (data.exception != null) NavigationUtils.destroyLoader(manager, loader.id)
				fragment.adItem = activity
				fragment.startAdLoaders(manager, activity)
			}
			else -> {
				data as Outcome<ArticleWidgetGroup?>
				val group = data.value
				// A null group, or a fragment without an adapter, leaves the list unchanged.
				if (group != null) {
					val title: String? = group.title
					fragment.adapter?.let {
						val items: MutableList<FeedingItem> =
							FeedingItem.wrapEntries(group.items)
						it.setSection(title, ArrayList(items))
					}
				}
			}
		}
	}
}
