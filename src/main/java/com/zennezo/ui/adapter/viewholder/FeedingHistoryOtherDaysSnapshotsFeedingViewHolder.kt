/*
 * Fills the feeding card of the other-days history list from an OtherDaysSnapshotsBlock. The card
 * has an average-feedings row, a breastfeeding group and a bottle group, and each is shown or
 * hidden on its own. bind checks the block's snapshotType and data, then calls the three bind
 * methods in turn. It then sets the two dividers from the groups' resulting visibility, so the
 * group bindings must run first. When nothing can be shown, the groups are passed to goneViews and
 * the no-tracking text is made visible, and the bound block is kept so getType can report its
 * snapshotType.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.zennezo.feeding.datablocks.OtherDaysSnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.adapter.GetMeasurementSystemCallback
import com.zennezo.ui.feeding.FeedingUtils
import com.qualalia.view.R

class FeedingHistoryOtherDaysSnapshotsFeedingViewHolder(
    itemView: View,
    measurementSystemCallback: GetMeasurementSystemCallback?,
): FeedingHistoryBaseSnapshotsViewHolder(itemView, measurementSystemCallback) {
    /**
     * Last block passed to bind, possibly null; only getType reads it.
     */
    private var currentBlock: SnapshotsBlock? = null

    // Feedings
    private val groupFeeding = itemView.findViewById<View>(R.id.group_feeding)
    private val avgFeedingsPerDayValue = itemView.findViewById<TextView>(R.id.avg_feedings_per_day_value)
    private val divider1 = itemView.findViewById<View>(R.id.divider1)

    // Breastfeeding
    private val groupBreastfeeding = itemView.findViewById<View>(R.id.group_breastfeeding)
    private val avgBreastfeedsPerDayValue = itemView.findViewById<TextView>(R.id.avg_breastfeeds_per_day_value)
    private val avgTimeBreastfeedingValue = itemView.findViewById<TextView>(R.id.avg_time_breastfeeding_value)
    private val avgTotalTimeBreastfeedingValue = itemView.findViewById<TextView>(R.id.avg_total_time_breastfeeding_value)
    private val divider2 = itemView.findViewById<View>(R.id.divider2)

    // Bottle
    private val groupBootlefeeding = itemView.findViewById<View>(R.id.group_bootlefeeding)
    private val avgBottlesPerDayValue = itemView.findViewById<TextView>(R.id.avg_bottles_per_day_value)
    private val avgBottleAmountPerDayValue = itemView.findViewById<TextView>(R.id.avg_bottle_amount_per_day_value)
    private val avgTotalBottleAmountPerDayLabel = itemView.findViewById<TextView>(R.id.avg_total_bottle_amount_per_day)
    private val avgTotalBottleAmountPerDayValue = itemView.findViewById<TextView>(R.id.avg_total_bottle_amount_per_day_value)

    private val noTrackingView = itemView.findViewById<View>(R.id.tv_no_tracking_yet)
    /**
     * One builder is handed to every formatDurationHoursMins call in this holder.
     */
    private val durationBuilder = StringBuilder()

    fun bindAvgFeedings(avgFeedingsPerDay: Long) {
        // Long.MIN_VALUE marks a missing value
        if (avgFeedingsPerDay == Long.MIN_VALUE) {
            groupFeeding.isVisible = false
        } else {
            groupFeeding.isVisible = true
            avgFeedingsPerDayValue.text = FeedingUtils.formatDurationHoursMins(
                itemView.resources,
                durationBuilder,
                avgFeedingsPerDay
            )
        }
    }

    /**
     * A null block, a block whose snapshotType is not 2, and a type-2 block with neither
     * breastfeeding nor bottle data all fall through to the no-tracking state at the end.
     */
    override fun bind(data: SnapshotsBlock?) {
        currentBlock = data
        if (data?.snapshotType == 2) {
            // A block with snapshotType 2 is cast to OtherDaysSnapshotsBlock; any other class
            // carrying that type would throw ClassCastException here.
            val snapshot = data as OtherDaysSnapshotsBlock
            if (snapshot.breastFeedingSnapshot != null
                || snapshot.bottleFeedingSnapshot != null) {
                noTrackingView.isVisible = false
                // A missing average-feedings value alone does not bring up the no-tracking text:
                // with breastfeeding or bottle data present, the card is shown with only that row
                // hidden.
                bindAvgFeedings(snapshot.avgFeedingsPerDay)
                bindBreastFeeding(snapshot.breastFeedingSnapshot)
                bindBottleFeeding(snapshot.bottleFeedingSnapshot)
                // divider1 sits between feedings and breastfeeding, so it needs both; e.g.
                // feedings shown, breastfeeding null and bottle present gives divider1 hidden and
                // divider2 shown.
                divider1.isVisible = groupFeeding.isVisible && groupBreastfeeding.isVisible
                // divider2 sits above the bottle group and needs at least one group above it; with
                // only bottle data, both dividers stay hidden.
                divider2.isVisible = groupBootlefeeding.isVisible && (groupFeeding.isVisible||groupBreastfeeding.isVisible)
                // Returning here skips the no-tracking fallback below.
                return
            }
        }
        noTrackingView.isVisible = true
        goneViews(groupFeeding, divider1, groupBreastfeeding, divider2, groupBootlefeeding)
    }

    fun bindBreastFeeding(data: SnapshotsBlock.BreastFeedingSnapshot?) {
        if (data == null) {
            groupBreastfeeding.isVisible = false
        } else {
            groupBreastfeeding.isVisible = true
            avgTimeBreastfeedingValue.text = FeedingUtils.formatDurationHoursMins(
                itemView.resources,
                durationBuilder,
                data.avgTimeBreastfeeding
            )
            avgTotalTimeBreastfeedingValue.text = FeedingUtils.formatDurationHoursMins(
                itemView.resources,
                durationBuilder,
                data.avgTotalTimeBreastfeedingPerDay
            )
            avgBreastfeedsPerDayValue.text =
                FeedingUtils.formatAverageItems(data.avgBreastfeedsPerDay)
        }
    }

    /**
     * A null snapshot only hides the bottle group; the earlier texts in its TextViews are left as
     * they were.
     */
    fun bindBottleFeeding(data: SnapshotsBlock.BottleFeedingSnapshot?) {
        if (data == null) {
            groupBootlefeeding.isVisible = false
        } else {
            groupBootlefeeding.isVisible = true
            avgBottleAmountPerDayValue.text = getTextForTotalAmount(data.avgBottleAmount)
            avgBottlesPerDayValue.text = FeedingUtils.formatAverageItems(data.avgBottlefeedsPerDay)
            avgTotalBottleAmountPerDayValue.text = getTextForTotalAmount(data.avgTotalBottleAmountPerDay)
        }
    }

    /**
     * Returns 0 when bind has not run yet or was last given null.
     */
    override fun getType(): Int {
        return currentBlock?.snapshotType ?: 0
    }
}
