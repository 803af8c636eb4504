/*
 * Fills the diaper card for a multi-day ("other days") snapshot block: totals, last change time,
 * per-day averages for each diaper kind, and the average gap between changes. bind chooses between
 * this data and a "no tracking yet" placeholder, while bindDiaperSnapshot turns each row's group
 * on or off from that row's own value. The type it reports to the parent holder comes from the
 * last bound block.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import android.widget.TextView

import com.zennezo.feeding.datablocks.OtherDaysSnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.adapter.GetMeasurementSystemCallback
import com.zennezo.ui.feeding.FeedingUtils
import com.zennezo.ui.view.RotateImageView
import com.qualalia.view.R

import java.text.SimpleDateFormat

class FeedingHistoryOtherDaysSnapshotsDiaperViewHolder(
        itemView: View,
        callback: GetMeasurementSystemCallback?
) : FeedingHistoryBaseSnapshotsViewHolder(itemView, callback) {
    private val totalDiapersGroup: View = itemView.findViewById(R.id.group_last_n_total_diapers)
    private val lastDiaperChangeValue: TextView = itemView.findViewById(R.id.last_diaper_change_value)
    private val totalDiapersValue: TextView = itemView.findViewById(R.id.total_diapers_value)
    private val wetDiapersGroup: View = itemView.findViewById(R.id.group_wet_diapers)
    private val averageWetDiapersValue: TextView = itemView.findViewById(R.id.average_wet_diapers_value)
    private val poopyDiapersGroup: View = itemView.findViewById(R.id.group_poopy_diapers)
    private val averageDirtyDiapersValue: TextView = itemView.findViewById(R.id.average_dirty_diapers_value)
    private val mixedDiapersGroup: View = itemView.findViewById(R.id.group_mixed_diapers)
    private val averageMixedDiapersValue: TextView = itemView.findViewById(R.id.average_mixed_diapers_value)
    private val dryDiapersGroup: View = itemView.findViewById(R.id.group_dry_diapers)
    private val averageDryDiapersValue: TextView = itemView.findViewById(R.id.average_dry_diapers_value)
    private val timeBetweenChangesGroup: View = itemView.findViewById(R.id.group_average_time_between_changes)
    private val averageTimeBetweenChangesValue: TextView = itemView.findViewById(R.id.average_time_between_changes_value)
    private val noTrackingYetView: View = itemView.findViewById(R.id.tv_no_tracking_yet)
    /**
     * A reused buffer handed to formatDurationHoursMins on each call.
     */
    private val durationBuilder = StringBuilder()
    /**
     * Reports the snapshot type of the last bound block, or 0 before any bind or after binding
     * null. The parent holder compares it with the incoming type to decide whether to keep this
     * holder.
     */
    override val type: Int
        get() = if (snapshots == null) 0 else snapshots!!.snapshotType
    /**
     * Formatter for the last diaper change time, built once per holder from the view's context.
     */
    private val timeFormat: SimpleDateFormat = DiaperCardViewHolder.buildTimeFormater(itemView.context)
    private var snapshots: SnapshotsBlock? = null
    private fun showAverageTimeBetweenChanges(avgTimeBetweenChanges: Long) {
        // Long.MIN_VALUE marks a missing average, in which case the whole row is hidden instead of
        // showing a duration.
        if (avgTimeBetweenChanges == Long.MIN_VALUE) {
            timeBetweenChangesGroup.visibility = View.GONE
        } else {
            timeBetweenChangesGroup.visibility = View.VISIBLE
            averageTimeBetweenChangesValue.text = FeedingUtils.formatDurationHoursMins(
                    itemView.resources,
                    durationBuilder,
                    avgTimeBetweenChanges)
        }
    }

    override fun bind(snapshots: SnapshotsBlock?) {
        this.snapshots = snapshots
        // Snapshot type 2: other days
        if (snapshots != null && snapshots.snapshotType == 2) {
            // A type-2 block is cast to OtherDaysSnapshotsBlock; a type-2 block of any other class
            // would throw ClassCastException here.
            val block = snapshots as OtherDaysSnapshotsBlock
            if (block.diaperSnapshot != null) {
                noTrackingYetView.visibility = View.GONE

                // We have diaper snapshot
                val diaperSnapshot = block.diaperSnapshot!!
                bindDiaperSnapshot(diaperSnapshot)
                // Returning here skips the placeholder path below. That path runs for null blocks,
                // other snapshot types, or a missing diaper snapshot.
                return
            }
        }
        noTrackingYetView.visibility = View.VISIBLE
        // The placeholder is shown with every data group, totals included, passed to goneViews.
        goneViews(
                totalDiapersGroup,
                wetDiapersGroup,
                poopyDiapersGroup,
                mixedDiapersGroup,
                dryDiapersGroup,
                timeBetweenChangesGroup)
    }

    private fun bindDiaperSnapshot(snapshot: SnapshotsBlock.DiaperOtherDaysSnapshot) {

        // Show Total
        totalDiapersGroup.visibility = View.VISIBLE
        // lastDiaperChange is passed straight to SimpleDateFormat.format, which takes either a
        // Date or a Number of epoch milliseconds.
        lastDiaperChangeValue.text = timeFormat.format(snapshot.lastDiaperChange)
        totalDiapersValue.text = snapshot.totalDiapers.toString()
        // Each average row is shown only when RotateImageView.isEqual says its value is not 0f.
        // For example, an avgDiaperPoopPerDay of 0.0 hides the poopy row, while 1.5 shows it with
        // the text from formatAverageItems. Each row is set to VISIBLE or GONE on every bind, so a
        // recycled view never keeps an earlier row state.
        if (!RotateImageView.isEqual(snapshot.avgDiaperPoopPerDay, 0f)) {
            poopyDiapersGroup.visibility = View.VISIBLE
            averageDirtyDiapersValue.text = FeedingUtils.formatAverageItems(
                    snapshot.avgDiaperPoopPerDay)
        } else {
            poopyDiapersGroup.visibility = View.GONE
        }
        if (!RotateImageView.isEqual(snapshot.avgDiaperPeePerDay, 0f)) {
            wetDiapersGroup.visibility = View.VISIBLE
            averageWetDiapersValue.text = FeedingUtils.formatAverageItems(
                    snapshot.avgDiaperPeePerDay)
        } else {
            wetDiapersGroup.visibility = View.GONE
        }
        if (!RotateImageView.isEqual(snapshot.avgDiaperMixedPerDay, 0f)) {
            mixedDiapersGroup.visibility = View.VISIBLE
            averageMixedDiapersValue.text = FeedingUtils.formatAverageItems(
                    snapshot.avgDiaperMixedPerDay)
        } else {
            mixedDiapersGroup.visibility = View.GONE
        }
        if (!RotateImageView.isEqual(snapshot.avgDiaperDryPerDay, 0f)) {
            dryDiapersGroup.visibility = View.VISIBLE
            averageDryDiapersValue.text = FeedingUtils.formatAverageItems(
                    snapshot.avgDiaperDryPerDay)
        } else {
            dryDiapersGroup.visibility = View.GONE
        }
        // The gap row follows its own Long.MIN_VALUE rule rather than the zero test used for the
        // averages.
        showAverageTimeBetweenChanges(snapshot.avgTimeBetweenChanges)
    }
}
