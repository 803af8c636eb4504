/*
 * Adds a last-fed side line and a last feeding time row to the single-day feeding card. onBind
 * first lets the parent fill the totals, then fills both extra rows from the same feeding
 * snapshot. onNoData hides both rows after the parent hides its groups. isSupported switches the
 * accepted type code to 1, so the parent's bind routes those blocks to this onBind.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock
import com.zennezo.ui.adapter.GetMeasurementSystemCallback
import com.qualalia.view.R
import java.text.SimpleDateFormat

/**
 * A card for displaying tracking feeding data for the today
 */
class FeedingHistoryTodaySnapshotsFeedingViewHolder(itemView: View,
                                                    callback: GetMeasurementSystemCallback?)
    : FeedingHistorySingleDaySnapshotsFeedingViewHolder(itemView, callback) {

    val lastFedFromView: TextView = itemView.findViewById(R.id.last_fed_from)

    /**
     * Labels indexed directly by the side code stored in the snapshot.
     */
    val breastSides: Array<String> = itemView.resources.getStringArray(R.array.feeding_breast_sides)

    val lastFeedingGroup: View = itemView.findViewById(R.id.group_last_feeding_time)
    val lastFeedingTimeValue: TextView = itemView.findViewById(R.id.last_feeding_time_value)

    val timeFormat: SimpleDateFormat = DiaperCardViewHolder.buildTimeFormater(itemView.context)

    /**
     * Side 0 hides the line. A code inside the array picks its label, and any other code, such as
     * -1 or one past the end, fills the format string with an empty label instead of throwing.
     */
    fun bindLastSide(breastSide: Int) {
        if (breastSide == 0) {
            lastFedFromView.visibility = GONE
        } else {
            lastFedFromView.visibility = VISIBLE
            val lastFedFromString = if (breastSide >= 0 && breastSide < breastSides.size) {
                breastSides[breastSide]
            } else {
                ""
            }
            lastFedFromView.text = itemView.context.getString(R.string.feeding_history_today_top_text,
                    lastFedFromString)
        }
    }

    fun bindLastFeeding(lastFeedingMillis: Long) {
        lastFeedingGroup.visibility = VISIBLE
        // DateFormat.format(Object) treats the Long as epoch milliseconds.
        lastFeedingTimeValue.text = timeFormat.format(lastFeedingMillis)
    }

    override fun onBind(snapshots: OneDaySnapshotsBlock) {
        super.onBind(snapshots)
        // The assertion holds because the parent's bind calls onBind only after this class's
        // isSupported confirmed a feeding snapshot.
        val feedingSnapshot = snapshots.feedingSnapshot!!
        bindLastSide(feedingSnapshot.lastSideToday)
        bindLastFeeding(feedingSnapshot.lastFeedingMillis)
    }

    override fun onNoData() {
        super.onNoData()
        goneViews(lastFedFromView, lastFeedingGroup)
    }

    override fun isSupported(snapshots: OneDaySnapshotsBlock): Boolean {
        // Type code 1 with a feeding snapshot present.
        return snapshots.snapshotType == 1 &&
                snapshots.feedingSnapshot != null
    }
}
