package app.feed.ui

import ads2.TextFormatter
import android.view.View
import android.widget.TextView
import app.adapter2.ListItem
import app.snapshots.DataSnapshot
import app.snapshots.Snapshot
import app.snapshots.SnapshotData
import com.zennezo.utils.CommonUtils
import java.text.SimpleDateFormat

/**
 * Inflated layouts differ by viewType, so each field points at a different view per type, and
 * auxView and scratch hold different kinds of object; every cast on them is valid only for the
 * matching viewType.
 */
open class SnapshotViewHolder(
        view: View,
        listItem: ListItem?,
        @JvmField val viewType: Int
) : DetailBaseViewHolder(view, listItem) {

    /**
     * These values are compared against viewType, so they must match the view types the adapter
     * passes in.
     */
    private companion object {
        const val NONE = 0
        const val BLOCK = 1
        const val MINI = 2
    }

    @JvmField val container: View
    @JvmField val primaryGroup: View
    @JvmField val secondaryGroup: View
    @JvmField val summaryGroup: View
    @JvmField val extraGroup: View
    @JvmField val primaryCount: TextView
    @JvmField val secondaryCount: TextView
    @JvmField val primaryDetail: TextView
    @JvmField val secondaryDetail: TextView

    // Time format for BLOCK, otherwise a TextView
    @JvmField val auxView: Any

    // StringBuilder for BLOCK, value labels for MINI, otherwise the empty-state view
    @JvmField val scratch: Any

    init {
        when (viewType) {
            BLOCK -> {
                container = view.findViewById(2131427906)
                primaryGroup = view.findViewById(2131428353)
                secondaryGroup = view.findViewById(2131428354)
                summaryGroup = view.findViewById(2131428077)
                extraGroup = view.findViewById(2131429580)
                primaryCount = view.findViewById(2131429487)
                secondaryCount = view.findViewById(2131428815)
                primaryDetail = view.findViewById(2131427563)
                secondaryDetail = view.findViewById(2131428813)
                scratch = StringBuilder()
                auxView = TimeEventHolder.buildTimeFormater(view.context)
            }
            MINI -> {
                container = view.findViewById(2131428365)
                primaryGroup = view.findViewById(2131428077)
                secondaryGroup = view.findViewById(2131428367)
                summaryGroup = view.findViewById(2131428366)
                extraGroup = view.findViewById(2131429580)
                primaryCount = view.findViewById(2131428514)
                secondaryCount = view.findViewById(2131429476)
                primaryDetail = view.findViewById(2131429491)
                secondaryDetail = view.findViewById(2131429475)
                auxView = view.findViewById<TextView>(2131429473)
                scratch = view.context.resources.getStringArray(2130903076)
            }
            else -> {
                container = view.findViewById(2131428364)
                primaryGroup = view.findViewById(2131428077)
                secondaryGroup = view.findViewById(2131428334)
                summaryGroup = view.findViewById(2131428078)
                extraGroup = view.findViewById(2131428333)
                primaryCount = view.findViewById(2131429485)
                secondaryCount = view.findViewById(2131429480)
                primaryDetail = view.findViewById(2131429494)
                secondaryDetail = view.findViewById(2131429478)
                auxView = view.findViewById<TextView>(2131429489)
                scratch = view.findViewById<View>(2131429580)
            }
        }
    }

    @JvmField var snapshot: Snapshot? = null

    override fun bind(snapshot: Snapshot?) {
        val summary = extraGroup
        val miniSummary = summaryGroup
        val miniStats = secondaryGroup
        val miniWeightLoss = secondaryDetail
        val miniAvgGain = secondaryCount
        val stats = primaryGroup
        val summaryDetail = primaryDetail
        val summaryCount = primaryCount
        val container = this.container

        // The field names don't match their role in each branch, so each branch gives them its own
        // local name.
        when (viewType) {
            NONE -> {
                // The snapshot is stored even when nothing is shown, so getIconResId still sees
                // it.
                this.snapshot = snapshot
                if (snapshot != null && snapshot is DataSnapshot && hasRawData(snapshot)) {
                    bindSummary(snapshot)
                } else {
                    showEmpty()
                }
            }
            BLOCK -> {
                this.snapshot = snapshot
                if (snapshot != null && snapshot.type == 3) {
                    // Only type 3 is cast here; a type 3 snapshot without detailData falls through
                    // to the fallback below.
                    val entry = snapshot as DataSnapshot
                    val details = entry.detailData
                    if (details != null) {
                        container.visibility = View.VISIBLE
                        summary.visibility = View.GONE
                        val hasCount = details.count > 0
                        stats.visibility = if (hasCount) View.VISIBLE else View.GONE
                        // One builder is shared by both formatText calls in this bind.
                        val textScratch = scratch as StringBuilder
                        if (hasCount) {
                            summaryDetail.text = TextFormatter.formatText(itemView.resources, textScratch, details.countText)
                            summaryCount.text = details.count.toString()
                        }
                        val timestamp = details.timestamp
                        // Long.MIN_VALUE marks a missing timestamp
                        val hasTimestamp = timestamp != Long.MIN_VALUE
                        miniStats.visibility = if (hasTimestamp) View.VISIBLE else View.GONE
                        if (hasTimestamp) {
                            miniAvgGain.text = (auxView as SimpleDateFormat).format(timestamp)
                            miniWeightLoss.text = TextFormatter.formatText(itemView.resources, textScratch, details.valueText)
                        }
                        // The summary row appears only when both the count and the timestamp are
                        // shown.
                        miniSummary.visibility = if (hasTimestamp && hasCount) View.VISIBLE else View.GONE
                        // Returning skips the fallback below, which would hide the container
                        // again.
                        return
                    }
                }
                // Reached when the snapshot is null, is not type 3, or has no detailData.
                container.visibility = View.GONE
                summary.visibility = View.VISIBLE
            }
            else -> {
                this.snapshot = snapshot
                when {
                    snapshot != null && hasStats(snapshot) -> {
                        summary.visibility = View.GONE
                        val data = getStats(snapshot)
                        val stateIndex = data.stateIndex
                        // A stateIndex of 0 means no label, so the count view is hidden.
                        if (stateIndex == 0) {
                            summaryCount.visibility = View.GONE
                        } else {
                            summaryCount.visibility = View.VISIBLE
                            val arr = scratch as Array<String>
                            // An index outside the label array gives an empty label instead of
                            // throwing.
                            val valueString = if (stateIndex in arr.indices) arr[stateIndex] else ""
                            summaryCount.text = itemView.context.resources.getString(2132017956, valueString)
                        }
                        container.visibility = View.VISIBLE
                        summaryDetail.text = data.count.toString()
                        miniAvgGain.text = formatNumber(data.valueA)
                        var valueB = data.valueB
                        // Values near zero count as absent and hide their row.
                        if (!CommonUtils.isNearlyEqual(valueB, 0.0)) {
                            miniStats.visibility = View.VISIBLE
                            miniWeightLoss.text = formatNumber(valueB)
                        } else {
                            miniStats.visibility = View.GONE
                        }
                        valueB = data.valueC
                        if (!CommonUtils.isNearlyEqual(valueB, 0.0)) {
                            miniSummary.visibility = View.VISIBLE
                            (auxView as TextView).text = formatNumber(valueB)
                        } else {
                            miniSummary.visibility = View.GONE
                        }
                        // stats stays visible if either row is shown, e.g. valueB 0.0 and valueC
                        // 2.5 hide miniStats but keep stats visible.
                        stats.visibility = if (miniStats.visibility == View.VISIBLE ||
                                miniSummary.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    }
                    else -> {
                        // Hides every data view so a recycled holder shows no stale values.
                        hideViews(summaryCount, container, stats, miniStats, miniSummary)
                        summary.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * bindSummary dereferences summaryData with !!, so this check must pass before it is called.
     */
    open fun hasRawData(dataSnapshot: DataSnapshot): Boolean {
        return dataSnapshot.type == 3 && dataSnapshot.summaryData != null
    }

    /**
     * Valid only for the NONE layout, where scratch is the empty-state view.
     */
    open fun bindSummary(dataSnapshot: DataSnapshot) {
        (scratch as View).visibility = View.GONE
        val summaryData = dataSnapshot.summaryData!!
        container.visibility = View.VISIBLE
        primaryCount.text = summaryData.count.toString()
        var secondaryCount = summaryData.secondaryCount
        if (secondaryCount > 0) {
            secondaryGroup.visibility = View.VISIBLE
            // A fresh builder is made here because scratch is a View in this layout.
            primaryDetail.text = TextFormatter.formatText(itemView.resources, StringBuilder(), summaryData.detailText)
            this.secondaryCount.text = secondaryCount.toString()
        } else {
            secondaryGroup.visibility = View.GONE
        }
        secondaryCount = summaryData.auxCount
        if (secondaryCount > 0) {
            extraGroup.visibility = View.VISIBLE
            secondaryDetail.text = formatNumber(summaryData.auxValue)
            (auxView as TextView).text = secondaryCount.toString()
        } else {
            extraGroup.visibility = View.GONE
        }
        // Each outer group follows the visibility of the row it contains.
        primaryGroup.visibility = if (secondaryGroup.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        summaryGroup.visibility = if (extraGroup.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    /**
     * Callers must check hasStats first, or the !! throws.
     */
    open fun getStats(snapshot: Snapshot): SnapshotData {
        return (snapshot as DataSnapshot).snapshotData!!
    }

    /**
     * Because of &&, the cast runs only when type is 1.
     */
    open fun hasStats(snapshot: Snapshot): Boolean {
        return snapshot.type == 1 &&
               (snapshot as DataSnapshot).snapshotData != null
    }

    /**
     * Valid only for the NONE layout; shows the empty state and hides every data group.
     */
    open fun showEmpty() {
        (scratch as View).visibility = View.VISIBLE
        hideViews(container, primaryGroup, secondaryGroup, summaryGroup, extraGroup)
    }

    /**
     * Every view type gives the snapshot type, or 0 when no snapshot is bound.
     */
    final override fun getIconResId(): Int {
        return when (viewType) {
            NONE -> snapshot?.type ?: 0
            BLOCK -> snapshot?.type ?: 0
            else -> snapshot?.type ?: 0
        }
    }
}
