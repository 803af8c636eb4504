package com.zennezo.ui.feeding

import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.zennezo.R
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment
import com.zennezo.utils.Outcome
import common.Extras
import app.ads2.AdPlacement
import app.ads2.ContentEntry
import app.loaders.FetchLoader
import app.sync2.FeedingMerged
import kotlin.math.ceil

/**
 * type picks the loader pair: 0 handles only loader id 7; any other type handles only id 2. Any
 * other id throws IllegalArgumentException.
 */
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
				// Type 0 requires args; null args throw NullPointerException here.
				val bundle = args!!
				// Missing start and end times default to -1 and refresh defaults to true.
				FetchLoader(
					context,
					AdPlacement.CHILD,
					bundle.getLong(Extras.EXTRA_START_TIME, -1L),
					bundle.getLong(Extras.EXTRA_END_TIME, -1L),
					bundle.getLong(Extras.EXTRA_INTERVAL),
					bundle.getBoolean(Extras.EXTRA_REFRESH, true),
				) as Loader<Any?>
			}
			else -> {
				if (id != 2 || args == null) {
					throw IllegalArgumentException()
				}
				val date = args.getLong(TrackerActivity.EXTRA_START, -1L)
				val uid = args.getLong(TrackerActivity.EXTRA_END, -1L)
				// A missing position defaults to Long.MIN_VALUE.
				val position = args.getLong(
					TrackerActivity.EXTRA_DEFAULT,
					Long.MIN_VALUE
				)
				val context = fragment.requireContext()
				val selection = FeedingCursorLoader.buildSelection(date, uid)
				ActivityRangeLoader(
					context,
					FeedingMerged.CONTENT_URI,
					position,
					selection.first,
					selection.second,
				) as Loader<Any?>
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
				if (loader.id == 7) {
					val exception = result.exception
					if (exception == null) {
						// A null exception is taken to mean value is non-null.
						val items = result.value!!

						// The URLs keep the same order as the items and are passed together to
						// loadDailyReads.
						val url = arrayOfNulls<String>(items.size)
						for (i in items.indices) {
							url[i] = items[i].url
						}
						val childId = fragment.session.current().childId
						fragment.adapter?.run {
							val feedingItems = FeedingItem.wrapVaccineItems(items)
							setSectionItems(fragment.getString(R.string.settings_group_supporting_content), feedingItems)
						}
						fragment.trackerAdHelper?.loadDailyReads(childId, *url)
					} else {
						NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.id)
					}
				}
			}
			else -> {
				val result = data as Outcome<ActivityStats?>
				val stats = result.value
				// Work is done only when the stats differ from the last ones and emptyStateHelper
				// exists. Repeated identical results leave paging alone.
				if (stats != null && (fragment.historyState != stats) && (fragment.emptyStateHelper != null)) {
					fragment.historyState = stats

					val adapter = fragment.adapter
					if (adapter != null) {
						// Pages of 25, rounded up: count 51 gives 3, count 50 gives 2, count 0
						// gives 0.
						val page = ceil((stats.count / 25.0f).toDouble()).toInt()
						// The adapter refreshes only when the page count actually changes.
						if (adapter.minPosition != page) {
							adapter.minPosition = page
							adapter.refresh()
						}
					}

					// Scrolling happens only for a result about the pending date, when that date
					// is not already selected.
					if ((stats.timestamp == fragment.pendingDate)
						&& (fragment.selectedDate != fragment.pendingDate)
					) {
						val sequence = stats.sequence
						if (sequence != -1) {
							val position = CommunityMessagesLinearFragment.fromPosition(sequence, 25)
							// If the scroll cannot happen now, the position is stored for later.
							if (!fragment.scrollToDiscussion(position, stats.timestamp)) {
								fragment.setDiscussionPosition(position)
							}
						} else if (adapter != null && adapter.pagerHelper.hasMore()) {
							fragment.emptyStateHelper!!.loadPage(1)
						}
					}
				}
			}
		}
	}
}
