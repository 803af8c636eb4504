/*
 * Fills a card with average sleep figures from an OtherDaysSnapshotsBlock. A nap row appears when
 * any naps were counted, showing average nap duration and naps per day. A night row appears when
 * the average night lasts longer than zero, showing its start, end and duration. The divider
 * between the two rows shows only when both do. Without sleep statistics the chart is hidden and
 * the empty view is shown.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import app.adapter2.ListItem
import ads2.TextFormatter
import com.zennezo.R
import com.zennezo.feeding.datablocks.OtherDaysSnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.feeding.FeedingUtils
import java.text.SimpleDateFormat

class FeedingTimesViewHolder(itemView: View, listItem: ListItem?) :
    MeasurementViewHolder2(itemView, listItem) {

    private var item: SnapshotsBlock? = null

    /**
     * One buffer is handed to every formatDuration call made by bind.
     */
    private val timeBuilder = StringBuilder()
    /**
     * Built once from the holder's context and reused for the night start and end times.
     */
    private val timeFormat: SimpleDateFormat = TimeEventHolder.createTimeFormat(itemView.context)

    private val chartContainer: View = itemView.findViewById(R.id.chartContainer)
    private val startLabelText: TextView = itemView.findViewById(R.id.startLabel)
    private val endLabelText: TextView = itemView.findViewById(R.id.endLabel)
    private val countRow: View = itemView.findViewById(R.id.totalRow)
    private val startTimeText: TextView = itemView.findViewById(R.id.timeFrom)
    private val endTimeText: TextView = itemView.findViewById(R.id.timeTo)
    private val durationText: TextView = itemView.findViewById(R.id.duration)
    private val durationRow: View = itemView.findViewById(R.id.value2Container)
    private val totalRow: View = itemView.findViewById(R.id.divider1)
    private val emptyView: View = itemView.findViewById(R.id.empty)

    override fun getIconResId(): Int {
        return item?.snapshotType ?: 0
    }

    override fun bind(snapshot: SnapshotsBlock?) {
        item = snapshot
        val emptyView = emptyView
        val chartContainer = chartContainer
        // Snapshots of type 2 are OtherDaysSnapshotsBlock instances
        if (snapshot != null && snapshot.snapshotType == 2) {
            val item = snapshot as OtherDaysSnapshotsBlock
            val statistics = item.sleepSnapshot
            if (statistics != null) {
                chartContainer.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
                // Example: totalNaps 0 hides the nap row and leaves its two texts holding whatever
                // they showed before.
                val hasCount = statistics.totalNaps > 0
                countRow.visibility = if (hasCount) View.VISIBLE else View.GONE
                if (hasCount) {
                    endLabelText.text = TextFormatter.formatDuration(itemView.resources,
                        timeBuilder, statistics.avgNapDuration)
                    startLabelText.text = FeedingUtils.formatAverageItems(statistics.avgNapsPerDay)
                }
                val hasDuration = statistics.avgNightDuration > 0
                durationRow.visibility = if (hasDuration) View.VISIBLE else View.GONE
                if (hasDuration) {
                    // SimpleDateFormat.format accepts a Date or a Number of epoch milliseconds, so
                    // these averages are formatted as clock times.
                    startTimeText.text = timeFormat.format(statistics.avgNightStart)
                    endTimeText.text = timeFormat.format(statistics.avgNightEnd)
                    durationText.text = TextFormatter.formatDuration(
                        itemView.resources, timeBuilder,
                        statistics.avgNightDuration
                    )
                }
                // Example: naps counted but a night duration of 0 leaves the nap row visible, with
                // the night row and this divider gone.
                totalRow.visibility =
                    if (hasDuration && hasCount) View.VISIBLE else View.GONE
                return
            }
        }
        // Reached for a null snapshot, a type other than 2, or a missing sleep snapshot.
        chartContainer.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }
}
