/*
 * Shows the time of the last diaper change for a day's snapshot block by overriding
 * JournalItemViewHolder's hooks. isSummarySnapshot accepts the blocks this row can show,
 * bindSummary fills in the formatted time and showEmptyState hides the date area.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import app.adapter2.ListItem
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock
import com.zennezo.R
import java.text.SimpleDateFormat

class DateSnapshotViewHolder(itemView: View, parser: ListItem) :
    JournalItemViewHolder(itemView, parser, 1) {

    val dateContainer: View
    val dateValueView: TextView
    val dateFormat: SimpleDateFormat

    init {
        dateContainer = itemView.findViewById(R.id.container_date_snapshot)
        dateValueView = itemView.findViewById(R.id.value_snapshot_date)
        dateFormat = TimeEventHolder.createTimeFormat(itemView.getContext())
    }

    /**
     * Only type-1 blocks that carry a diaper snapshot qualify, which is what lets bindSummary
     * assert diaperSnapshot is non-null.
     */
    override fun isSummarySnapshot(entry: OneDaySnapshotsBlock): Boolean =
        entry.snapshotType == 1 && entry.diaperSnapshot != null

    override fun bindSummary(entry: OneDaySnapshotsBlock) {
        super.bindSummary(entry)
        val date = entry.diaperSnapshot!!
        val timestamp = date.lastDiaperChange
        dateContainer.setVisibility(View.VISIBLE)
        // The time is rendered with the pattern from TimeEventHolder.createTimeFormat, built once
        // per holder in init.
        val formatted = dateFormat.format(timestamp)
        dateValueView.setText(formatted)
    }

    override fun showEmptyState() {
        super.showEmptyState()
        dateContainer.setVisibility(View.GONE)
    }
}
