/*
 * Fills a feeding summary card from a one-day snapshot block. bind stores the block, then either
 * fills the totals through onBind or shows the no-tracking text through onNoData. onBind always
 * shows the total feed count. It shows the breastfeeding and bottle groups only when their counts
 * are above zero, and each divider follows its group's visibility. isSupported, onBind and
 * onNoData are open, and a subclass in this package overrides them to accept type code 1 and add
 * rows after these steps.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.adapter.GetMeasurementSystemCallback
import com.zennezo.ui.feeding.FeedingUtils
import com.qualalia.view.R

open class FeedingHistorySingleDaySnapshotsFeedingViewHolder(
    itemView: View,
    callback: GetMeasurementSystemCallback?
) : FeedingHistoryBaseSnapshotsViewHolder(itemView, callback) {

    /**
     * Holds the last block passed to bind, even one that was rejected, so that getType reports its
     * type code.
     */
    var currentSnapshots: SnapshotsBlock? = null

    val totalFeedsGroup: View = itemView.findViewById(R.id.group_total_feeds)
    val totalFeedsValue: TextView = itemView.findViewById(R.id.total_feeds_value)

    val feedingDivider: View = itemView.findViewById(R.id.divider)
    val breastfeedingGroup: View = itemView.findViewById(R.id.group_breastfeeding)
    val breastfeedingTimeValue: TextView = itemView
            .findViewById(R.id.total_time_breastfeeding_value)
    val breastfeedsValue: TextView = itemView
            .findViewById(R.id.total_breastfeeds_value)

    val bottleDivider: View = itemView.findViewById(R.id.divider1)
    val bottlefeedingGroup: View = itemView.findViewById(R.id.group_bottlefeeding)
    val bottleAmountValue: TextView = itemView.findViewById(R.id.total_bottle_amount_value)
    val bottlefeedsValue: TextView = itemView.findViewById(R.id.total_of_bottle_value)

    val noTrackingView: View = itemView.findViewById(R.id.tv_no_tracking_yet)

    /**
     * A null block, a block that is not a OneDaySnapshotsBlock, or an unsupported block goes to
     * onNoData. Only a block that passes isSupported reaches onBind, which is what lets the
     * non-null assertion there hold.
     */
    override fun bind(snapshots: SnapshotsBlock?) {
        this.currentSnapshots = snapshots
        if (snapshots == null || snapshots !is OneDaySnapshotsBlock || !isSupported(snapshots)) {
            onNoData()
            return
        }
        onBind(snapshots)
    }

    /**
     * Assumes isSupported already confirmed feedingSnapshot is non-null; calling this directly
     * with a block lacking one throws at the assertion.
     */
    open fun onBind(snapshots: OneDaySnapshotsBlock) {
        noTrackingView.visibility = GONE

        val feedingSnapshot = snapshots.feedingSnapshot!!

        totalFeedsGroup.visibility = VISIBLE
        totalFeedsValue.text = feedingSnapshot.totalFeeds.toString()

        if (feedingSnapshot.totalBreastfeeds > 0) {
            breastfeedingGroup.visibility = VISIBLE
            // Breastfeeding time is formatted as hours and minutes by FeedingUtils into a fresh
            // StringBuilder, using the item view's resources.
            breastfeedingTimeValue.text = FeedingUtils.formatDurationHoursMins(
                itemView.resources,
                StringBuilder(),
                feedingSnapshot.breastfeedingTime
            )
            breastfeedsValue.text = feedingSnapshot.totalBreastfeeds.toString()
        } else {
            breastfeedingGroup.visibility = GONE
        }

        if (feedingSnapshot.totalBottlefeeds > 0) {
            bottlefeedingGroup.visibility = VISIBLE
            // The bottle amount text comes from the inherited getTextForTotalAmount, the same
            // formatter the pumping cards use.
            bottleAmountValue.text = getTextForTotalAmount(feedingSnapshot.totalBottleAmount)
            bottlefeedsValue.text = feedingSnapshot.totalBottlefeeds.toString()
        } else {
            bottlefeedingGroup.visibility = GONE
        }
        // Each divider mirrors its group, so this must run after both groups are set. For example,
        // totalBreastfeeds 0 and totalBottlefeeds 2 leave feedingDivider gone and bottleDivider
        // visible.
        feedingDivider.visibility = if (breastfeedingGroup.visibility == VISIBLE) VISIBLE else GONE
        bottleDivider.visibility = if (bottlefeedingGroup.visibility == VISIBLE) VISIBLE else GONE
    }

    /**
     * Hides every data group and divider and shows the no-tracking text; the value texts are left
     * as they were but are not visible.
     */
    open fun onNoData() {
        noTrackingView.visibility = VISIBLE
        goneViews(totalFeedsGroup, feedingDivider, breastfeedingGroup, bottleDivider, bottlefeedingGroup)
    }

    /**
     * Accepts only type code 3 with a feeding snapshot present.
     */
    open fun isSupported(snapshots: OneDaySnapshotsBlock): Boolean {
        return snapshots.snapshotType == 3 &&
                snapshots.feedingSnapshot != null
    }

    /**
     * Returns the type code of the last bound block, or 0 before any bind or after binding null.
     */
    override fun getType(): Int {
        return currentSnapshots?.let { it.snapshotType } ?: 0
    }

}
