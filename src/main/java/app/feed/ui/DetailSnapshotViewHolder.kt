/*
 * Shows the start time, duration and count of sleeps for a day's snapshot block, or a blank
 * placeholder when the block has no sleep data. bind stores the entry and shows exactly one of
 * contentView or emptyView. getIconResId reads that stored entry, so the icon follows the most
 * recent bind.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import app.adapter2.ListItem
import ads2.TextFormatter
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.R
import java.text.SimpleDateFormat

class DetailSnapshotViewHolder(itemView: View, parser: ListItem) :
    MeasurementViewHolder2(itemView, parser) {

    val contentView: View
    val dateText: TextView
    val durationText: TextView
    val countText: TextView
    val emptyView: View
    val builder: StringBuilder
    val dateFormat: SimpleDateFormat
    /**
     * The entry from the most recent bind, read by getIconResId; it is null before the first bind
     * and after binding null.
     */
    var snapshot: SnapshotsBlock? = null

    init {
        contentView = itemView.findViewById(R.id.container_journal_entry_time_measurement)
        dateText = itemView.findViewById(R.id.text_journal_entry_time_measurement_date)
        durationText = itemView.findViewById(R.id.text_journal_entry_time_measurement_duration)
        countText = itemView.findViewById(R.id.text_journal_entry_time_measurement_count)
        emptyView = itemView.findViewById(R.id.text_journal_entry_time_measurement_blank)
        builder = StringBuilder()
        dateFormat = TimeEventHolder.createTimeFormat(itemView.getContext())
    }

    /**
     * Returns the stored block's snapshotType, or 0 when nothing is bound.
     */
    override fun getIconResId(): Int = if (snapshot != null) snapshot!!.snapshotType else 0

    override fun bind(entry: SnapshotsBlock?) {
        snapshot = entry
        val emptyView = emptyView
        val contentView = contentView
        // Only type-1 blocks with a sleep snapshot fill the content; the cast assumes every type-1
        // block is a OneDaySnapshotsBlock.
        if (entry != null && entry.snapshotType == 1) {
            val detail = (entry as OneDaySnapshotsBlock).sleepSnapshot
            if (detail != null) {
                contentView.setVisibility(View.VISIBLE)
                emptyView.setVisibility(View.GONE)
                val timestamp = dateFormat.format(detail.lastSleepStart)
                dateText.setText(timestamp)
                // The same StringBuilder is handed to formatDuration on every bind, so the holder
                // does not allocate a new one per row.
                val formatted = TextFormatter.formatDuration(itemView.getResources(), builder, detail.lastSleepDuration)
                durationText.setText(formatted)
                val countString = detail.totalSleeps.toString()
                countText.setText(countString)
                return
            }
        }
        // Reached for a null entry, any other type, or a type-1 block without sleepSnapshot.
        contentView.setVisibility(View.GONE)
        emptyView.setVisibility(View.VISIBLE)
    }
}
