package app.feed.ui

import android.view.View
import android.widget.TextView
import app.adapter2.ListItem
import app.snapshots.DataSnapshot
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
     * Only kind 1 entries with a date count as a summary, and bindSummary relies on this to assert
     * date non-null.
     */
    override fun isSummarySnapshot(entry: DataSnapshot): Boolean =
        entry.entry == 1 && entry.date != null

    override fun bindSummary(entry: DataSnapshot) {
        super.bindSummary(entry)
        val date = entry.date!!
        val timestamp = date.time
        dateContainer.setVisibility(View.VISIBLE)
        val formatted = dateFormat.format(timestamp)
        dateValueView.setText(formatted)
    }

    /**
     * Hides the date row so a recycled holder does not show an earlier date.
     */
    override fun showEmptyState() {
        super.showEmptyState()
        dateContainer.setVisibility(View.GONE)
    }
}
