/*
 * Bridges callbacks from the feeding history screen back into the FeedingHistoryFragment it was
 * built with: tracking labels, the unit strings the rows read, item and link clicks, and
 * date-range changes. Clicks open the item's subtitle or the given link in a custom tab, and a
 * content item is first recorded in the history table when there is a positive user id. A range
 * change rounds both bounds to whole days through the fragment's shared calendar, stores them on
 * the fragment, reloads the feed and passes the new range to the adapter. Entry and row-click
 * callbacks throw UnsupportedOperationException.
 */
package com.zennezo.ui.feeding

import app.activity.Activity2
import android.view.View
import android.util.Pair
import com.zennezo.content.commands.AddToBookmarksCommand
import com.zennezo.utils.CommonUtils
import com.zennezo.content.WTEContract
import app.tracking4.Trackable
import java.util.Objects

class FeedingHistoryCallbacks(
    val f: FeedingHistoryFragment,
) : TrackerView, RangeListener, Trackable {

    override fun getLabel2(): String {
        return "Feeding Tracker | History"
    }

    override fun getSubtitle2(): String {
        return "Feeding Tracker"
    }

    // The row holders read the unit system from their listener: the liquid setting.
    override fun getTitle(): String {
        return f.lqdSetting
    }

    override fun isDisplayable(): Boolean = f.isDisplayable()

    override fun getSubtitle(): String {
        return f.measurementSystem
    }

    override fun onItemClick(item: FeedingItem) {
        // Type 0 marks a related-content item, which the cast relies on; other types skip the
        // history write but still open their subtitle.
        if (item.type == 0) {
            val contentId = (item as RelatedContentItem).content
            // A read of the signed-in user goes into the reading history.
            val childId = f.presenter.authState.userId
            // A user id of zero or below means no signed-in user, so nothing is recorded.
            if (childId > 0L) {
                AddToBookmarksCommand(WTEContract.History.CONTENT_URI, childId, contentId)
                    .schedule(f.requireActivity(), null)
            }
        }
        FeedingHistoryFragment.openUrlInCustomTab(f, item.subtitle)
    }

    override fun onValueChanged(link: String) {
        FeedingHistoryFragment.openUrlInCustomTab(f, link)
    }

    override fun onEntry(activity: Activity2) {
        throw UnsupportedOperationException()
    }

    override fun onRangeChanged(fromDate: Long, toDate: Long) {
        // Returns before touching any fragment state when the fragment no longer has a host.
        f.host ?: return
        // One calendar serves both bounds: fromDate goes through setToStartOfDay and toDate
        // through setToEndOfDay, and each result is read back before the calendar is reused for
        // the next one.
        f.calendar.apply {
            timeInMillis = fromDate
            CommonUtils.setToStartOfDay(this)
            f.fromDate = timeInMillis
            timeInMillis = toDate
            CommonUtils.setToEndOfDay(this)
            f.toDate = timeInMillis
        }
        // The feed reload is started with the stored bounds before the adapter learns of the new
        // range.
        f.loadFeedItems(f.fromDate, f.toDate, true)

        val adapter = f.adapter
        if (adapter != null) {
            val range = Pair(f.fromDate, f.toDate)

            // Pair equality compares both bounds, so an unchanged range leaves the adapter alone;
            // even on a change, the adapter refreshes only while it shows its notice.
            if (!Objects.equals(adapter.dateRange, range)) {
                adapter.dateRange = range
                if (adapter.showNotice) {
                    adapter.refresh()
                }
            }
        }
    }

    override fun onRowClick(activity: Activity2, view: View) {
        throw UnsupportedOperationException()
    }

}
