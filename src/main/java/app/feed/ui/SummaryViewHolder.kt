/*
 * Shows a day's pumping snapshot through SnapshotViewHolder's hooks, accepting only type-3 blocks
 * that carry pumpingSnapshot.
 */
package app.feed.ui

import android.view.View
import app.adapter2.ListItem
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock

class SummaryViewHolder(
    root: View, parser: ListItem, tag: Int
) : SnapshotViewHolder(root, parser, tag) {

    override fun hasStats(entry: SnapshotsBlock): Boolean =
        entry.snapshotType == 3 && (entry as OneDaySnapshotsBlock).pumpingSnapshot != null

    override fun bind(entry: SnapshotsBlock?) {
        // The base bind runs first, so hiding primaryCount here overrides whatever it set.
        super.bind(entry)
        primaryCount.visibility = View.GONE
    }

    override fun getStats(entry: SnapshotsBlock): SnapshotsBlock.PumpingSnapshot =
        (entry as OneDaySnapshotsBlock).pumpingSnapshot!!
}
