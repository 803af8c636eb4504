/*
 * Extends the single-day diaper card with a last-diaper-change time row. onBind runs the parent's
 * binding and then shows the time. onNoData hides the row after the parent has done its own
 * hiding. Only type code 1 blocks with a diaper snapshot are accepted.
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
 * A card for displaying tracking diaper data for the today
 */
class FeedingHistoryTodaySnapshotsDiaperViewHolder(itemView: View,
                                                   callback: GetMeasurementSystemCallback?)
    : FeedingHistorySingleDaySnapshotsDiaperViewHolder(itemView, callback) {

    val lastDiaperChangeGroup: View = itemView.findViewById(R.id.group_last_diaper_change)
    val lastDiaperChangeValue: TextView = itemView.findViewById(R.id.last_diaper_change_value)

    /**
     * Built once per holder from the item view's context by DiaperCardViewHolder.
     */
    val timeFormat: SimpleDateFormat = DiaperCardViewHolder.buildTimeFormater(itemView.context)

    fun bindLastDiaperChange(lastDiaperChangeMillis: Long) {
        lastDiaperChangeGroup.visibility = VISIBLE
        // The Long goes through DateFormat.format(Object), which treats a Number as epoch
        // milliseconds.
        lastDiaperChangeValue.text = timeFormat.format(lastDiaperChangeMillis)
    }

    override fun onBind(snapshots: OneDaySnapshotsBlock) {
        super.onBind(snapshots)
        // Throws if the block has no diaper snapshot, which is exactly what isSupported below
        // checks for.
        val diaperSnapshot = snapshots.diaperSnapshot!!
        bindLastDiaperChange(diaperSnapshot.lastDiaperChange)
    }

    override fun onNoData() {
        super.onNoData()
        lastDiaperChangeGroup.visibility = GONE
    }

    override fun isSupported(snapshots: OneDaySnapshotsBlock): Boolean {
        // Type code 1 with a diaper snapshot present.
        return snapshots.snapshotType == 1 &&
                snapshots.diaperSnapshot != null
    }
}
