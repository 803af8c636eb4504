/*
 * Reuses the parent's pumping card binding, but accepts only type code 3 blocks that have a
 * pumping snapshot and hides the last-pumped-side row after every bind.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.adapter.GetMeasurementSystemCallback

/**
 * A card for displaying tracking pumping data for the other dates than today
 */
class FeedingHistorySingleDaySnapshotsPumpingViewHolder(itemView: View,
                                                        callback: GetMeasurementSystemCallback?)
    : FeedingHistoryTodaySnapshotsPumpingViewHolder(itemView, callback) {

    override fun bind(snapshots: SnapshotsBlock?) {
        super.bind(snapshots)
        // The parent's bind may have just shown the side row, so hiding it afterwards is what
        // keeps it gone.
        getLastPumpedSide().visibility = View.GONE
    }

    override fun isValid(snapshots: SnapshotsBlock): Boolean {
        return snapshots.snapshotType == 3 &&
                (snapshots as OneDaySnapshotsBlock).pumpingSnapshot != null
    }

    override fun extract(snapshots: SnapshotsBlock): SnapshotsBlock.PumpingSnapshot {
        // Called by the parent's bind only after isValid returned true, so the pumping snapshot is
        // non-null here.
        return (snapshots as OneDaySnapshotsBlock).pumpingSnapshot!!
    }
}
