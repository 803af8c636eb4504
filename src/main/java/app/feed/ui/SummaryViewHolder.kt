package app.feed.ui

import android.view.View
import app.adapter2.ListItem
import app.snapshots.DataSnapshot
import app.snapshots.Snapshot
import app.snapshots.SnapshotData

class SummaryViewHolder(
    root: View, parser: ListItem, tag: Int
) : StatsViewHolder(root, parser, tag) {

    /**
     * Only kind 3 entries carrying data qualify. getStats relies on this check before its !!.
     */
    override fun hasRawData(entry: Snapshot): Boolean =
        entry.entry == 3 && (entry as DataSnapshot).data != null

    override fun bind(entry: Snapshot?) {
        super.bind(entry)
        mEventCountView.visibility = View.GONE
    }

    override fun getStats(entry: Snapshot): SnapshotData =
        (entry as DataSnapshot).data!!
}
