/*
 * Fills a pumping summary card. bind stores the block and checks it with isValid. A valid block
 * has its pumping snapshot pulled out by extract and handed to bindPumpingSnapshot; any other
 * block has all data rows hidden and the no-tracking text shown. bindPumpingSnapshot shows the
 * last side, the pump count and the total amount, and shows each per-breast amount only when
 * FeedingUtils.isEqual says it differs from zero. isValid and extract are open and are overridden
 * together by a subclass accepting type code 3, and getLastPumpedSide exposes the side view so
 * that subclass can hide it.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.adapter.GetMeasurementSystemCallback
import com.zennezo.ui.feeding.FeedingUtils
import com.qualalia.view.R

open class FeedingHistoryTodaySnapshotsPumpingViewHolder(itemView: View,
                                                         callback: GetMeasurementSystemCallback?)
    : FeedingHistoryBaseSnapshotsViewHolder(itemView, callback) {

    /**
     * Holds the last block passed to bind, even one that was rejected; getType reads it.
     */
    var currentSnapshots: SnapshotsBlock? = null

    val lastBreastView: TextView = itemView.findViewById(R.id.last_breast)

    val totalPumpsGroup: View = itemView.findViewById(R.id.group_total_pumps)
    val totalPumpsValue: TextView = itemView.findViewById(R.id.total_pumps_value)
    val totalAmountPumpedValue: TextView = itemView.findViewById(R.id.total_amount_pumped_value)

    val pumpDivider: View = itemView.findViewById(R.id.divider)

    val rightPumpGroup: View = itemView.findViewById(R.id.group_total_pumps_right)
    val rightBreastAmountValue: TextView = itemView.findViewById(R.id.total_amount_pumped_right_breast_value)

    val leftPumpGroup: View = itemView.findViewById(R.id.group_total_pumps_left)
    val leftBreastAmountValue: TextView = itemView.findViewById(R.id.total_amount_pumped_left_breast_value)

    val noTrackingView: View = itemView.findViewById(R.id.tv_no_tracking_yet)

    /**
     * Labels indexed directly by the side code from the pumping snapshot.
     */
    val breastSides: Array<String> = itemView.context.resources.getStringArray(R.array.feeding_breast_sides)

    /**
     * Side 0 hides the line. A code inside the array picks its label, and an out-of-range code
     * such as -1 fills the format string with an empty label.
     */
    fun bindLastSide(side: Int) {
        if (side == 0) {
            lastBreastView.visibility = GONE
        } else {
            lastBreastView.visibility = VISIBLE
            val sideString = if (side >= 0 && side < breastSides.size) {
                breastSides[side]
            } else {
                ""
            }
            val resources = itemView.context.resources
            lastBreastView.text = resources.getString(R.string.feeding_history_summary_last_pump_from_your,
                    sideString)
        }
    }

    override fun bind(snapshots: SnapshotsBlock?) {
        this.currentSnapshots = snapshots
        // extract runs only after isValid returns true, which is what lets its non-null assertion
        // hold.
        if (snapshots != null && isValid(snapshots)) {
            noTrackingView.visibility = GONE
            val pumpingSnapshot = extract(snapshots)
            bindPumpingSnapshot(pumpingSnapshot)
        } else {
            goneViews(lastBreastView, totalPumpsGroup, pumpDivider, rightPumpGroup, leftPumpGroup)
            noTrackingView.visibility = VISIBLE
        }
    }

    /**
     * Does not touch noTrackingView, so bind hides that view before calling this. The total pumps
     * group is always shown, even when the count is zero.
     */
    fun bindPumpingSnapshot(pumpingSnapshot: SnapshotsBlock.PumpingSnapshot) {
        bindLastSide(pumpingSnapshot.lastSide)

        totalPumpsGroup.visibility = VISIBLE
        totalPumpsValue.text = pumpingSnapshot.totalPumps.toString()
        totalAmountPumpedValue.text = getTextForTotalAmount(pumpingSnapshot.totalAmountPumped)

        // Compared with FeedingUtils.isEqual against 0.0 rather than with == on the Double; an
        // amount judged equal to zero hides that breast's row.
        if (!FeedingUtils.isEqual(pumpingSnapshot.totalAmountPumpedRight, 0.0)) {
            rightPumpGroup.visibility = VISIBLE
            rightBreastAmountValue.text = getTextForTotalAmount(pumpingSnapshot.totalAmountPumpedRight)
        } else {
            rightPumpGroup.visibility = GONE
        }

        if (!FeedingUtils.isEqual(pumpingSnapshot.totalAmountPumpedLeft, 0.0)) {
            leftPumpGroup.visibility = VISIBLE
            leftBreastAmountValue.text = getTextForTotalAmount(pumpingSnapshot.totalAmountPumpedLeft)
        } else {
            leftPumpGroup.visibility = GONE
        }

        // Must run after both breast groups are set, because it reads their visibility. For
        // example, right 0.0 and left 60.0 leave the right group gone, the left group visible and
        // the divider visible; both at zero hide the divider.
        pumpDivider.visibility = if (rightPumpGroup.visibility == VISIBLE || leftPumpGroup.visibility == VISIBLE) VISIBLE else GONE
    }

    open fun isValid(snapshots: SnapshotsBlock): Boolean {
        // Accepts type code 1 with a pumping snapshot present.
        return snapshots.snapshotType == 1 &&
                (snapshots as OneDaySnapshotsBlock).pumpingSnapshot != null
    }

    open fun extract(snapshots: SnapshotsBlock): SnapshotsBlock.PumpingSnapshot {
        return (snapshots as OneDaySnapshotsBlock).pumpingSnapshot!!
    }

    /**
     * Lets a subclass reach the side view, for example to hide it after bind.
     */
    fun getLastPumpedSide(): TextView {
        return lastBreastView
    }

    /**
     * Returns the last bound block's type code, or 0 when none is held.
     */
    override fun getType(): Int {
        return currentSnapshots?.let { it.snapshotType } ?: 0
    }
}
