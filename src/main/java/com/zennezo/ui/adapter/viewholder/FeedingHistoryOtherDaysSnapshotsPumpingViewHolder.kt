/*
 * Fills the pumping card of the other-days history list from the pumpingSnapshot of an
 * OtherDaysSnapshotsBlock. bind accepts only a snapshotType-2 block that has a pumping snapshot
 * and hands that snapshot to bindPumping. For any other block, the pumping groups and divider go
 * to goneViews and the no-tracking text is shown. bindPumping always shows the averages group,
 * shows each breast side only for a nonzero amount, and derives the divider from the two sides.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.zennezo.feeding.datablocks.OtherDaysSnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.adapter.GetMeasurementSystemCallback
import com.zennezo.ui.feeding.FeedingUtils
import com.qualalia.view.R

open class FeedingHistoryOtherDaysSnapshotsPumpingViewHolder(
    itemView: View,
    measurementSystemCallback: GetMeasurementSystemCallback?,
) : FeedingHistoryBaseSnapshotsViewHolder(itemView, measurementSystemCallback) {
    /**
     * Last block given to bind, possibly null; getType reads its snapshotType.
     */
    private var currentBlock: SnapshotsBlock? = null

    // Pumps group
    private val groupAvgTotalPumps = itemView.findViewById<View>(R.id.group_avg_total_pumps)
    private val avgTotalPumpsValue = itemView.findViewById<TextView>(R.id.avg_total_pumps_value)
    private val avgTotalAmountPumpedValue =
        itemView.findViewById<TextView>(R.id.avg_total_amount_pumped_value)

    private val divider = itemView.findViewById<View>(R.id.divider)

    // Right
    private val groupAvgTotalPumpsRight =
        itemView.findViewById<View>(R.id.group_avg_total_pumps_right)
    private val avgTotalAmountPumpedRightValue =
        itemView.findViewById<TextView>(R.id.avg_total_amount_pumped_right_breast_value)

    // Left
    private val groupAvgTotalPumpsLeft = itemView.findViewById<View>(R.id.group_avg_total_pumps_left)
    private val avgTotalAmountPumpedLeftValue =
        itemView.findViewById<TextView>(R.id.avg_total_amount_pumped_left_breast_value)

    private val noTrackingView = itemView.findViewById<View>(R.id.tv_no_tracking_yet)

    fun bindPumping(data: SnapshotsBlock.PumpingOtherDaysSnapshot) {
        groupAvgTotalPumps.isVisible = true
        avgTotalPumpsValue.text = FeedingUtils.formatAverageItems(data.avgPumps)
        avgTotalAmountPumpedValue.text = getTextForTotalAmount(data.avgAmountPumped)

        // A side whose average FeedingUtils.isEqual finds equal to 0.0 is hidden; e.g. right 0.0
        // and left 45.0 shows only the left group.
        if (FeedingUtils.isEqual(data.avgAmountPumpedRight, 0.0)) {
            groupAvgTotalPumpsRight.isVisible = false
        } else {
            groupAvgTotalPumpsRight.isVisible = true
            avgTotalAmountPumpedRightValue.text = getTextForTotalAmount(data.avgAmountPumpedRight)
        }
        if (FeedingUtils.isEqual(data.avgAmountPumpedLeft, 0.0)) {
            groupAvgTotalPumpsLeft.isVisible = false
        } else {
            groupAvgTotalPumpsLeft.isVisible = true
            avgTotalAmountPumpedLeftValue.text = getTextForTotalAmount(data.avgAmountPumpedLeft)
        }
        // Hide divider when neither side is shown.
        divider.isVisible = groupAvgTotalPumpsRight.isVisible || groupAvgTotalPumpsLeft.isVisible
    }

    override fun bind(data: SnapshotsBlock?) {
        currentBlock = data
        // As in the other holders, a snapshotType of 2 is treated as an OtherDaysSnapshotsBlock,
        // and a block of another class would fail the cast.
        if (data?.snapshotType == 2) {
            val otherSnapshot = data as OtherDaysSnapshotsBlock
            otherSnapshot.pumpingSnapshot?.let {
                noTrackingView.isVisible = false
                bindPumping(it)
                // This return leaves bind itself, not just the let block, so the fallback below
                // runs only when the type differs, the block is null or pumpingSnapshot is null.
                return
            }
        }
        goneViews(groupAvgTotalPumps, divider, groupAvgTotalPumpsRight, groupAvgTotalPumpsLeft)
        noTrackingView.isVisible = true
    }

    /**
     * Returns 0 when nothing, or null, was last bound.
     */
    override fun getType(): Int {
        return currentBlock?.snapshotType ?: 0
    }
}
