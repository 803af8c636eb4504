/*
 * Connects the journal timeline's list callbacks to JournalHistoryTimelineFragment: labels and
 * unit strings for rows and tracking, clicks that open links in a custom tab, new entries that are
 * saved and tracked, row clicks that open the tracker for an activity, and date-range changes that
 * reload the feed. Either range bound may be Long.MIN_VALUE, which is stored unchanged instead of
 * being rounded to a day.
 */
package com.zennezo.ui.feeding

import app.activity.Activity2
import app.activity.JournalSymptomsEntry
import android.view.View
import com.zennezo.content.commands.AddToBookmarksCommand
import com.zennezo.utils.CommonUtils
import app.sync2.History
import app.breastfeeding.Event
import feeding.sync.ActivityBatchCommand
import app.tracking4.Trackable
import app.tracking4.TrackingHelper

class JournalTimelineCallbacks(
    val f: JournalHistoryTimelineFragment,
) : TrackerView, RangeListener, Trackable {

    override fun getLabel2(): String {
        return "Journal_timeline_view"
    }

    /** Tracked only while the timeline itself may be tracked. */
    override fun isDisplayable(): Boolean = f.isDisplayable()

    override fun getSubtitle2(): String {
        return "My Journal"
    }

    override fun getTitle(): String {
        return f.lqdSetting
    }

    override fun getSubtitle(): String {
        return f.measurementSystem
    }

    override fun onItemClick(item: FeedingItem) {
        // Type 0 items are related content and are added to History for a positive user id before
        // the subtitle opens.
        if (item.type == 0) {
            val contentId = (item as RelatedContentItem).content
            val childId = f.presenter.authState.userId
            if (childId > 0L) {
                AddToBookmarksCommand(History.CONTENT_URI, childId, contentId)
                    .schedule(f.requireActivity(), null)
            }
        }
        JournalHistoryTimelineFragment.openCustomTab(f, item.subtitle)
    }

    override fun onValueChanged(link: String) {
        JournalHistoryTimelineFragment.openCustomTab(f, link)
    }

    override fun onEntry(activity: Activity2) {
        // The timestamp is set on the result of copy(), and that result, not the argument, is
        // scheduled and tracked.
        val activity1 = activity.copy()
        activity1.updatedAt = System.currentTimeMillis()
        // The batch command receives 1, the activity, 4 and a single Event derived from the
        // activity type, and is scheduled with no callback.
        ActivityBatchCommand(
            1,
            activity1,
            4,
            arrayOf(Event.fromType(activity1.activityType)),
        )
            .schedule(f.requireContext(), null)
        val tracker = f.tracker
        tracker.trackActivityAdded(
            activity1.activityType,
            "My Journal",
            "Journal_timeline_view",
        )
        var symptomIds: IntArray? = null
        // Only type 9 entries carry symptom ids, read through the JournalSymptomsEntry cast; every
        // other type sends null.
        if (activity1.activityType == 9) {
            symptomIds = (activity1 as JournalSymptomsEntry).symptoms
        }
        tracker.trackTrackerLogTap(
            "Journal_timeline_view",
            "My Journal",
            TrackingHelper.buildEventParams(
                true,
                false,
                activity1,
                f.requireContext(),
            ),
            symptomIds,
        )
    }

    override fun onRangeChanged(fromDate: Long, toDate: Long) {
        f.host ?: return
        f.calendar.apply {
            // Long.MIN_VALUE bypasses the calendar, so that bound is stored as given; any other
            // value is rounded to the start or end of its day.
            if (fromDate != Long.MIN_VALUE) {
                timeInMillis = fromDate
                CommonUtils.setToStartOfDay(this)
                f.fromDate = timeInMillis
            } else {
                f.fromDate = fromDate
            }
            if (toDate != Long.MIN_VALUE) {
                timeInMillis = toDate
                CommonUtils.setToEndOfDay(this)
                f.toDate = timeInMillis
            } else {
                f.toDate = toDate
            }
        }

        // The feed reloads after both bounds are stored, even when they did not change.
        f.reloadFeed()
    }

    override fun onRowClick(activity: Activity2, view: View) {
        // The intent is built from the tapped activity alone; the view argument is not used.
        val builder = TrackerIntentBuilder()
        builder.setActivity(activity)
        val intent = builder.buildIntent(f.requireContext())
        f.startActivity(intent)
    }
}
