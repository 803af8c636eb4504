/*
 * Supplies two loaders for `FeedingHistoryTimelineFragment`, with behaviour chosen by `type`. Type
 * 0 creates a `FetchLoader` (loader 7) for the child's content. On success it fills the adapter's
 * supporting-content section and passes every entry's URL to `trackerAdHelper`; on failure it
 * destroys the loader. Any other type creates an `ActivityRangeLoader` (loader 2) over
 * `FeedingMerged` rows. Its `ActivityStats` result sets the adapter's page count and may scroll to
 * a stored position or load the first page.
 */
package com.zennezo.ui.feeding

import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.zennezo.R
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.fragment.discussion.MessageRange
import com.zennezo.utils.Outcome
import app.consent.util.IntentActions
import app.ads2.AdPlacement
import app.ads2.ContentEntry
import app.loaders.FetchLoader
import app.sync2.FeedingMerged
import kotlin.math.ceil

class JournalLoaderCallbacks(
	private val fragment: FeedingHistoryTimelineFragment,
	private val type: Int,
) : LoaderManager.LoaderCallbacks<Any?> {

	@Suppress("UNCHECKED_CAST")
	override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
		return when (type) {
			0 -> {
				if (id != 7) {
					throw IllegalArgumentException()
				}
				val context = fragment.requireContext()
				// Null args throw `NullPointerException`.
				val bundle = args!!
				// The daily reads of the child: the account's last update, the child's server id and
				// birthday (FeedingHistoryFragment's loader 7 arguments); refresh defaults to true.
				FetchLoader(
					context,
					AdPlacement.CHILD,
					bundle.getLong(IntentActions.LAST_UPDATED_KEY, -1L),
					bundle.getLong(IntentActions.CHILD_SERVER_ID_KEY, -1L),
					bundle.getLong(IntentActions.BIRTHDAY_KEY),
					bundle.getBoolean(IntentActions.SYNC_FLAG_KEY, true),
				)
			}
			else -> {
				if (id != 2 || args == null) {
					throw IllegalArgumentException()
				}
				val date = args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L)
				val uid = args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1L)
				// `Long.MIN_VALUE` marks that no time was passed.
				val position = args.getLong(
					TrackerActivity.EXTRA_TIME,
					Long.MIN_VALUE
				)
				val context = fragment.requireContext()
				// The pair's parts are cast to `String` and `Array<String>`; other types throw
				// `ClassCastException`.
				val selection = FeedingCursorLoader.buildSelection(date, uid)
				ActivityRangeLoader(
					context,
					FeedingMerged.CONTENT_URI,
					position,
					selection.first as String,
					selection.second as Array<String>,
				)
			}
		}
	}

	override fun onLoaderReset(loader: Loader<Any?>) {
	}

	@Suppress("UNCHECKED_CAST")
	override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
		when (type) {
			0 -> {
				val result = data as Outcome<List<ContentEntry>>
				// Results from any loader other than 7 are ignored.
				if (loader.id == 7) {
					val exception = result.exception
					if (exception == null) {
						// A successful result must carry a value; null throws here.
						val items = result.value!!

						val url = arrayOfNulls<String>(items.size)
						for (i in items.indices) {
							url[i] = items[i].url
						}
						// The read status is the user's (the local id the screen was opened with).
						val userLocalId = fragment.arguments?.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L) ?: -1L
						fragment.adapter?.run {
							val feedingItems = FeedingItem.wrapVaccineItems(items)
							setSection(this@JournalLoaderCallbacks.fragment.getString(R.string.settings_group_supporting_content), feedingItems)
						}
						// The URLs are passed as varargs, in item order; an empty list passes
						// none.
						fragment.trackerAdHelper?.load(userLocalId, *url)
					} else {
						NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.id)
					}
				}
			}
			else -> {
				val result = data as Outcome<ActivityStats?>
				val stats = result.value
				// Nothing happens when the stats are null, equal to the stored stats, or when
				// `emptyStateHelper` is null; in each case `historyState` is left as it was.
				if (stats != null && (fragment.historyState != stats) && (fragment.emptyStateHelper != null)) {
					fragment.historyState = stats

					val adapter = fragment.adapter
					if (adapter != null) {
						// Pages of 25, rounded up: count 51 gives 2.04, so 3 pages; count 25 gives
						// 1; count 0 gives 0.
						val page = ceil((stats.count / 25.0f).toDouble()).toInt()
						// The adapter is refreshed only when the page count actually changes.
						if (adapter.minPosition != page) {
							adapter.minPosition = page
							adapter.refresh()
						}
					}

					// Runs only when the stats match the requested start time and that time has
					// not been loaded yet.
					if ((stats.timestamp == fragment.fromTime)
						&& (fragment.loadedTime != fragment.fromTime)
					) {
						val sequence = stats.sequence
						if (sequence != -1) {
							// Pages of 25, 1-based; the index within the page 0-based.
							val position = MessageRange(sequence / 25 + 1, sequence % 25)
							// If the scroll cannot happen now, the position is stored for later.
							if (!fragment.scrollToDiscussion(position, stats.timestamp)) {
								fragment.setDiscussionPosition(position)
							}
						} else if (adapter != null && adapter.items.isEmpty()) {
							fragment.emptyStateHelper!!.loadPage(1)
						}
					}
				}
			}
		}
	}
}
