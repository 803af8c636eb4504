/*
 * Fills the single-day diaper card from the diaperSnapshot of a OneDaySnapshotsBlock. bind routes
 * to onBind when the block is a OneDaySnapshotsBlock accepted by isSupported, and to onNoData
 * otherwise. All three methods are open, so a subclass can change which blocks are accepted or how
 * the card is filled. onBind always shows the total, shows each diaper kind only for a positive
 * count, and shows the average time between changes unless it holds the Long.MIN_VALUE marker.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import android.widget.TextView
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.adapter.GetMeasurementSystemCallback
import com.zennezo.ui.feeding.FeedingUtils
import com.qualalia.view.R

open class FeedingHistorySingleDaySnapshotsDiaperViewHolder(
    itemView: View,
    measurementSystemCallback: GetMeasurementSystemCallback?,
) : FeedingHistoryBaseSnapshotsViewHolder(itemView, measurementSystemCallback) {
    /**
     * Stored before the support check, so getType reports the block's type even when onNoData ran.
     */
    private var currentBlock: SnapshotsBlock? = null
    private val totalDiapersGroup: View = itemView.findViewById(R.id.group_total_diapers)
    private val totalDiapersValue: TextView = itemView.findViewById(R.id.total_diapers_value)

    private val poopyDiapersGroup: View = itemView.findViewById(R.id.group_poopy_diapers)
    private val poopyDiapersValue: TextView = itemView.findViewById(R.id.poopy_diapers_value)

    private val wetDiapersGroup: View = itemView.findViewById(R.id.group_wet_diapers)
    private val wetDiapersValue: TextView = itemView.findViewById(R.id.wet_diapers_value)

    private val mixedDiapersGroup: View = itemView.findViewById(R.id.group_mixed_diapers)
    private val mixedDiapersValue: TextView = itemView.findViewById(R.id.mixed_diapers_value)

    private val dryDiapersGroup: View = itemView.findViewById(R.id.group_dry_diapers)
    private val dryDiapersValue: TextView = itemView.findViewById(R.id.dry_diapers_value)

    private val averageTimeBetweenChangesGroup: View =
        itemView.findViewById(R.id.group_average_time_between_changes)
    private val averageTimeBetweenChangesValue: TextView =
        itemView.findViewById(R.id.average_time_between_changes_value)

    private val noTrackingView: View = itemView.findViewById(R.id.tv_no_tracking_yet)
    /**
     * Reused by every duration formatting call of this holder.
     */
    private val durationBuilder = StringBuilder()

    fun bindAverageTimeBetweenChanges(averageTimeBetweenChanges: Long) {
        // Long.MIN_VALUE marks a missing value
        if (averageTimeBetweenChanges != Long.MIN_VALUE) {
            averageTimeBetweenChangesGroup.visibility = View.VISIBLE
            averageTimeBetweenChangesValue.text = FeedingUtils.formatDurationHoursMins(
                itemView.resources,
                durationBuilder,
                averageTimeBetweenChanges
            )
        } else {
            averageTimeBetweenChangesGroup.visibility = View.GONE
        }
    }

    override fun bind(data: SnapshotsBlock?) {
        currentBlock = data
        // A null block fails the is check and goes to onNoData.
        if (data is OneDaySnapshotsBlock
            && isSupported(data)
        ) {
            onBind(data)
        } else {
            onNoData()
        }
    }

    open fun onBind(snapshots: OneDaySnapshotsBlock) {
        noTrackingView.visibility = View.GONE
        // The !! relies on isSupported: the default one rejects a null diaperSnapshot, and an
        // override that drops that check makes this line throw.
        val data = snapshots.diaperSnapshot!!
        totalDiapersGroup.visibility = View.VISIBLE
        // The total row is shown even when the count is 0.
        totalDiapersValue.text = data.totalDiapers.toString()
        // Each kind row appears only for a count above zero; e.g. pee 2, poop 0, mixed 1 and dry 0
        // show only the wet and mixed rows.
        if (data.totalDiaperPee > 0) {
            wetDiapersGroup.visibility = View.VISIBLE
            wetDiapersValue.text = data.totalDiaperPee.toString()
        } else {
            wetDiapersGroup.visibility = View.GONE
        }
        if (data.totalDiaperPoop > 0) {
            poopyDiapersGroup.visibility = View.VISIBLE
            poopyDiapersValue.text = data.totalDiaperPoop.toString()
        } else {
            poopyDiapersGroup.visibility = View.GONE
        }
        if (data.totalDiaperMixed > 0) {
            mixedDiapersGroup.visibility = View.VISIBLE
            mixedDiapersValue.text = data.totalDiaperMixed.toString()
        } else {
            mixedDiapersGroup.visibility = View.GONE
        }
        if (data.totalDiaperDry > 0) {
            dryDiapersGroup.visibility = View.VISIBLE
            dryDiapersValue.text = data.totalDiaperDry.toString()
        } else {
            dryDiapersGroup.visibility = View.GONE
        }
        // A missing average hides just its own row, not the card.
        bindAverageTimeBetweenChanges(data.avgTimeBetweenChanges)
    }

    open fun onNoData() {
        noTrackingView.visibility = View.VISIBLE
        goneViews(totalDiapersGroup, poopyDiapersGroup,
            wetDiapersGroup, mixedDiapersGroup,
            dryDiapersGroup, averageTimeBetweenChangesGroup)
    }

    override fun getType(): Int {
        return currentBlock?.snapshotType ?: 0
    }

    /**
     * The default accepts only snapshotType 3 with a non-null diaperSnapshot, which is the
     * condition the !! in onBind depends on.
     */
    open fun isSupported(snapshots: OneDaySnapshotsBlock): Boolean
            = snapshots.snapshotType == 3
            && snapshots.diaperSnapshot != null
}
