/*
 * Creates and handles the two loaders of the journal history timeline. Type 0 accepts id 1 and
 * loads history from a start time onward, while its result is only checked for failure. Every
 * other type accepts id 2 and loads statistics over JournalMerged rows. Those statistics set the
 * adapter's page count and can scroll the timeline to a stored position or load its first page.
 */
package com.zennezo.ui.feeding

import android.os.Bundle
import app.activity.Activity2
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.fragment.discussion.MessageRange
import com.zennezo.utils.Outcome
import kotlin.math.ceil
import app.sync2.JournalMerged
import app.taskloader.Loader
import loader2.LoaderCallbacks

class TrackerLoaderCallbacks2(
    val fragment: JournalHistoryTimelineFragment,
    val loaderType: Int
) : LoaderCallbacks {
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<*> {
        return when (loaderType) {
            0 -> {
                when (id) {
                    1 -> {
                        args?.run {
                            // A missing user id falls back to -1.
                            val time = getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1)
                            ActivityHistoryLoader.forStartOnward(
                                fragment.requireContext(),
                                time
                            )
                        } ?: throw IllegalArgumentException()
                    }

                    else -> throw IllegalArgumentException()
                }
            }

            else -> {
                when (id) {
                    2 -> {
                        args?.run {
                            val time = getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1)
                            // A missing start time becomes Long.MIN_VALUE.
                            val startTime =
                                getLong(TrackerActivity.EXTRA_TIME, Long.MIN_VALUE)
                            val context = fragment.requireContext()
                            // The selection's parts are cast to String and Array<String>, and
                            // other types throw ClassCastException.
                            val selection = FeedingCursorLoader.buildSelection(time, -1)
                            ActivityRangeLoader(
                                context,
                                JournalMerged.CONTENT_URI,
                                startTime, selection.first as String, selection.second as Array<String>
                            )
                        } ?: throw IllegalArgumentException()
                    }

                    else -> throw IllegalArgumentException()
                }
            }
        }
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        when (loaderType) {
            0 -> {
                data as Outcome<*>
                val activity = data.value as Activity2?
                val lm = loader2.LoaderManager.getInstance(fragment)
                // A failed load is destroyed so it is not kept in the manager.
                if (data.exception != null) {
                    NavigationUtils.destroyLoader(lm, loader.id)
                }
            }

            else -> {
                data as Outcome<*>
                val stats: ActivityStats? = data.value as ActivityStats?
                if (stats != null && fragment.scrollHelper != stats && fragment.pageLoader != null) {
                    fragment.scrollHelper = stats
                    val adapter = fragment.adapter
                    if (adapter != null) {
                        // Pages hold 25 items and the count rounds up, for example 51 items gives
                        // 2.04 and then 3 pages, and 0 items gives 0.
                        val pageCount = ceil(
                            stats.count /
                                    25f
                        ).toInt()
                        if (adapter.minDayIndex != pageCount) {
                            adapter.minDayIndex = pageCount
                            adapter.reloadItems()
                        }
                    }
                    // Positioning runs only for the current date when a different time is
                    // selected.
                    if (stats.timestamp == fragment.currentDate &&
                        fragment.selectedTime != fragment.currentDate
                    ) {
                        if (stats.sequence != -1) {
                            // Pages of 25 are 1-based, the index within a page 0-based: sequence
                            // 53 is page 3, index 3.
                            val page = MessageRange(stats.sequence / 25 + 1, stats.sequence % 25)
                            // If the item cannot be reached yet, the position is stored as
                            // pending.
                            if (!fragment.scrollToPendingItem(page, stats.timestamp)) {
                                fragment.setPendingDiscussion(page)
                            }
                        } else if (adapter != null && adapter.items.isEmpty()) {
                            fragment.pageLoader!!.loadPage(1)
                        }
                    }
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {
        // do nothing
    }

}
