/*
 * Binds one day's snapshot into one of three layouts, chosen by viewType: 0 (NONE), 1 (BLOCK) or 2
 * (MINI). The constructor looks up the same nine view fields under different ids for each layout.
 * It also fills two untyped fields whose real type depends on viewType. bind stores the snapshot
 * and then branches on viewType: NONE shows feeding totals through the open helpers or an empty
 * state, BLOCK shows sleep figures, and the last branch shows pumping figures. getIconResId later
 * reads the stored snapshot.
 */
package app.feed.ui

import ads2.TextFormatter
import android.view.View
import android.widget.TextView
import app.adapter2.ListItem
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.utils.CommonUtils
import java.text.SimpleDateFormat

/**
 * Subclasses can override the open helpers, but bind's casts of auxView and scratch assume the
 * objects that init created for the same viewType.
 */
open class SnapshotViewHolder(
        view: View,
        listItem: ListItem?,
        @JvmField val viewType: Int
) : MeasurementViewHolder2(view, listItem) {

    /**
     * The init `else` branch builds the NONE layout, while the bind `else` branch handles MINI.
     */
    private companion object {
        const val NONE = 0
        const val BLOCK = 1
        const val MINI = 2
    }

    /**
     * All these are vals, so Kotlin requires every init branch to assign each one; a new field
     * must be assigned in all three branches.
     */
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

    /**
     * The view id that NONE uses for its empty-state view (scratch) is the one that BLOCK and MINI
     * use for extraGroup.
     */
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
                // Every BLOCK bind passes this one buffer to TextFormatter.formatDuration, instead
                // of allocating a new one.
                scratch = StringBuilder()
                auxView = TimeEventHolder.createTimeFormat(view.context)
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
                // Indexed by pumping lastSide in bind to pick the label text.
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

    /**
     * Set at the start of every bind branch, including to null, so getIconResId reflects the
     * latest bind.
     */
    @JvmField var snapshot: SnapshotsBlock? = null

    /**
     * These locals are aliases of the fields, with different names. For example, miniAvgGain is
     * secondaryCount and summary is extraGroup, so setting a local changes that field's view.
     */
    override fun bind(snapshot: SnapshotsBlock?) {
        val summary = extraGroup
        val miniSummary = summaryGroup
        val miniStats = secondaryGroup
        val miniWeightLoss = secondaryDetail
        val miniAvgGain = secondaryCount
        val stats = primaryGroup
        val summaryDetail = primaryDetail
        val summaryCount = primaryCount
        val container = this.container

        when (viewType) {
            NONE -> {
                this.snapshot = snapshot
                // A type mismatch, a null snapshot or a missing feedingSnapshot all lead to
                // showEmpty.
                if (snapshot != null && snapshot is OneDaySnapshotsBlock && hasRawData(snapshot)) {
                    bindSummary(snapshot)
                } else {
                    showEmpty()
                }
            }
            BLOCK -> {
                this.snapshot = snapshot
                if (snapshot != null && snapshot.snapshotType == 3) {
                    // Only type 3 is cast here; a type 3 snapshot without the sleep section falls
                    // through to the fallback below.
                    val entry = snapshot as OneDaySnapshotsBlock
                    val details = entry.sleepSnapshot
                    if (details != null) {
                        container.visibility = View.VISIBLE
                        summary.visibility = View.GONE
                        // With totalSleeps 0 the stats group is hidden and its texts are not
                        // rewritten, so they keep the values from the view's previous binding.
                        val hasCount = details.totalSleeps > 0
                        stats.visibility = if (hasCount) View.VISIBLE else View.GONE
                        val textScratch = scratch as StringBuilder
                        if (hasCount) {
                            summaryDetail.text = TextFormatter.formatDuration(itemView.resources, textScratch, details.avgSleepDuration)
                            summaryCount.text = details.totalSleeps.toString()
                        }
                        val timestamp = details.lastOvernightStart
                        // Long.MIN_VALUE marks a missing timestamp
                        val hasTimestamp = timestamp != Long.MIN_VALUE
                        miniStats.visibility = if (hasTimestamp) View.VISIBLE else View.GONE
                        if (hasTimestamp) {
                            miniAvgGain.text = (auxView as SimpleDateFormat).format(timestamp)
                            miniWeightLoss.text = TextFormatter.formatDuration(itemView.resources, textScratch, details.lastOvernightDuration)
                        }
                        // Shown only when both rows above are shown. For example, a count of 4
                        // with no timestamp hides it.
                        miniSummary.visibility = if (hasTimestamp && hasCount) View.VISIBLE else View.GONE
                        // Returning skips the fallback below, which would otherwise hide the
                        // container again.
                        return
                    }
                }
                // Reached for a null snapshot, a type other than 3, or a type 3 snapshot with no
                // sleepSnapshot.
                container.visibility = View.GONE
                summary.visibility = View.VISIBLE
            }
            else -> {
                this.snapshot = snapshot
                when {
                    // hasStats and getStats are open, so a subclass can change which snapshots
                    // count as pumping data.
                    snapshot != null && hasStats(snapshot) -> {
                        summary.visibility = View.GONE
                        val data = getStats(snapshot)
                        val stateIndex = data.lastSide
                        // A lastSide of 0 hides the count. Any other value selects a label from
                        // the string array. An out-of-range value, such as 5 with a three-entry
                        // array, passes "" to the format string.
                        if (stateIndex == 0) {
                            summaryCount.visibility = View.GONE
                        } else {
                            summaryCount.visibility = View.VISIBLE
                            val arr = scratch as Array<String>
                            val valueString = if (stateIndex in arr.indices) arr[stateIndex] else ""
                            summaryCount.text = itemView.context.resources.getString(2132017956, valueString)
                        }
                        container.visibility = View.VISIBLE
                        summaryDetail.text = data.totalPumps.toString()
                        miniAvgGain.text = formatValue(data.totalAmountPumped)
                        var valueB = data.totalAmountPumpedRight
                        // Compares with a tolerance instead of ==, so a total that is almost zero
                        // also hides its row.
                        if (!CommonUtils.isNearlyEqual(valueB, 0.0)) {
                            miniStats.visibility = View.VISIBLE
                            miniWeightLoss.text = formatValue(valueB)
                        } else {
                            miniStats.visibility = View.GONE
                        }
                        valueB = data.totalAmountPumpedLeft
                        if (!CommonUtils.isNearlyEqual(valueB, 0.0)) {
                            miniSummary.visibility = View.VISIBLE
                            (auxView as TextView).text = formatValue(valueB)
                        } else {
                            miniSummary.visibility = View.GONE
                        }
                        // This reads the visibilities set just above, so it must stay after both
                        // checks.
                        stats.visibility = if (miniStats.visibility == View.VISIBLE ||
                                miniSummary.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    }
                    else -> {
                        // Passed to hideAll before the summary view is shown.
                        hideAll(summaryCount, container, stats, miniStats, miniSummary)
                        summary.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Checks the type before the field, so only type 3 snapshots count even when feedingSnapshot
     * is set.
     */
    open fun hasRawData(dataSnapshot: OneDaySnapshotsBlock): Boolean {
        return dataSnapshot.snapshotType == 3 && dataSnapshot.feedingSnapshot != null
    }

    /**
     * Called by bind only after hasRawData returned true, which keeps feedingSnapshot non-null at
     * the !! below.
     */
    open fun bindSummary(dataSnapshot: OneDaySnapshotsBlock) {
        (scratch as View).visibility = View.GONE
        val summaryData = dataSnapshot.feedingSnapshot!!
        container.visibility = View.VISIBLE
        primaryCount.text = summaryData.totalFeeds.toString()
        var secondaryCount = summaryData.totalBreastfeeds
        if (secondaryCount > 0) {
            secondaryGroup.visibility = View.VISIBLE
            // Allocates a fresh buffer because in this layout scratch holds the empty-state view,
            // not a StringBuilder.
            primaryDetail.text = TextFormatter.formatDuration(itemView.resources, StringBuilder(), summaryData.breastfeedingTime)
            this.secondaryCount.text = secondaryCount.toString()
        } else {
            secondaryGroup.visibility = View.GONE
        }
        secondaryCount = summaryData.totalBottlefeeds
        if (secondaryCount > 0) {
            extraGroup.visibility = View.VISIBLE
            secondaryDetail.text = formatValue(summaryData.totalBottleAmount)
            (auxView as TextView).text = secondaryCount.toString()
        } else {
            extraGroup.visibility = View.GONE
        }
        // primaryGroup follows secondaryGroup and summaryGroup follows extraGroup, so these two
        // lines must run after the blocks that set those groups.
        primaryGroup.visibility = if (secondaryGroup.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        summaryGroup.visibility = if (extraGroup.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    /**
     * Depends on hasStats having passed; otherwise the cast or the !! throws.
     */
    open fun getStats(snapshot: SnapshotsBlock): SnapshotsBlock.PumpingSnapshot {
        return (snapshot as OneDaySnapshotsBlock).pumpingSnapshot!!
    }

    /**
     * The && short-circuits, so the cast runs only for snapshotType 1.
     */
    open fun hasStats(snapshot: SnapshotsBlock): Boolean {
        return snapshot.snapshotType == 1 &&
               (snapshot as OneDaySnapshotsBlock).pumpingSnapshot != null
    }

    /**
     * Shows the view stored in scratch and passes the five layout groups to hideAll.
     */
    open fun showEmpty() {
        (scratch as View).visibility = View.VISIBLE
        hideAll(container, primaryGroup, secondaryGroup, summaryGroup, extraGroup)
    }

    /**
     * Returns the stored snapshot's snapshotType, or 0 when nothing or null was bound. The three
     * branches compute the same value.
     */
    final override fun getIconResId(): Int {
        return when (viewType) {
            NONE -> snapshot?.snapshotType ?: 0
            BLOCK -> snapshot?.snapshotType ?: 0
            else -> snapshot?.snapshotType ?: 0
        }
    }
}
