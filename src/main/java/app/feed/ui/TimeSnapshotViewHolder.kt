/*
 * Shows the last feeding time and the last side used for a day's snapshot block through
 * SnapshotViewHolder's hooks. hasRawData accepts type-1 blocks with a feeding snapshot,
 * bindSummary fills the label and time, and showEmpty hides both.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import app.adapter2.ListItem
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock
import com.zennezo.R
import java.text.SimpleDateFormat

class TimeSnapshotViewHolder(itemView: View, parser: ListItem) :
    SnapshotViewHolder(itemView, parser, 0) {

    val labelText: TextView
    val timeContainer: View
    val timeText: TextView
    val timeFormat: SimpleDateFormat
    /**
     * Loaded once from holder_labels and indexed by the snapshot's lastSideToday value.
     */
    val labels: Array<String>

    init {
        labelText = itemView.findViewById(R.id.extra_info)
        timeContainer = itemView.findViewById(R.id.container_timestamp_entry)
        timeText = itemView.findViewById(R.id.value_timestamp_entry)
        timeFormat = TimeEventHolder.createTimeFormat(itemView.getContext())
        labels = itemView.getResources().getStringArray(R.array.holder_labels)
    }

    override fun hasRawData(entry: OneDaySnapshotsBlock): Boolean =
        entry.snapshotType == 1 && entry.feedingSnapshot != null

    override fun bindSummary(entry: OneDaySnapshotsBlock) {
        super.bindSummary(entry)
        val summary = entry.feedingSnapshot!!
        val kind = summary.lastSideToday
        // A kind of 0 hides the label entirely.
        if (kind == 0) {
            labelText.setVisibility(View.GONE)
        } else {
            labelText.setVisibility(View.VISIBLE)
            val labelArray = labels
            var label = ""
            // An index outside the array leaves the label empty. Example: with 3 labels, kind 2
            // uses labels[2], while kind 5 inserts an empty string into summary_day_label.
            if (kind >= 0 && kind < labelArray.size) {
                label = labelArray[kind]
            }
            val context = this.itemView.getContext()
            val formatted = context.getString(R.string.summary_day_label, label)
            labelText.setText(formatted)
        }
        timeContainer.setVisibility(View.VISIBLE)
        val timestamp = summary.lastFeedingMillis
        val time = timeFormat.format(timestamp)
        timeText.setText(time)
    }

    override fun showEmpty() {
        super.showEmpty()
        // Hides the label and time container along with whatever the base class hides.
        MeasurementViewHolder2.hideAll(labelText, timeContainer)
    }
}
