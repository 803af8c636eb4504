/*
 * Binds snapshot blocks into one of two layouts chosen by viewType: a feeding summary and a
 * one-day diaper summary. init wires the diaper-summary ids for viewType 1 and the feeding ids for
 * any other value, while bind fills feeding data for 0 and diaper data for any other value.
 * Because of this, each of the thirteen view fields points to a different slot in each layout.
 * Rows are shown or hidden one by one by whether their value is present, and divider rows are then
 * set from the visibility of the rows around them. bind is final, but isSummarySnapshot,
 * bindSummary and showEmptyState are open for subclasses.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import ads2.TextFormatter
import app.adapter2.ListItem
import com.zennezo.R
import com.zennezo.feeding.datablocks.OneDaySnapshotsBlock
import com.zennezo.feeding.datablocks.OtherDaysSnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.feeding.FeedingUtils

open class JournalItemViewHolder(
  itemView: View,
  listItem: ListItem?,
  private val viewType: Int,
) : MeasurementViewHolder2(itemView, listItem) {

  private val dateRow: View
  private val dateText: TextView
  private val totalRow: View
  private val detailText: TextView
  private val detailRow: View
  private val amountText: TextView
  private val sideRow: View
  private val durationText: TextView
  private val noteRow: View
  private val noteText: TextView
  private val timeRow: View
  private val valueText: TextView
  private val emptyView: View
  /**
   * Shared scratch buffer for every formatDuration call this holder makes.
   */
  private val builder = StringBuilder()
  private var currentItem: SnapshotsBlock? = null

  init {
    when (viewType) {
      // Diaper layout: bindSummary pairs detailRow with amountText (mixed), totalRow with
      // detailText (pee), sideRow with durationText (poop), noteRow with noteText (dry) and
      // timeRow with valueText (average interval).
      1 -> {
        dateRow = itemView.findViewById(R.id.date_row)
        dateText = itemView.findViewById(R.id.quantity_text)
        totalRow = itemView.findViewById(R.id.fat_row)
        detailText = itemView.findViewById(R.id.detail_text)
        detailRow = itemView.findViewById(R.id.protein_row)
        amountText = itemView.findViewById(R.id.amount_text)
        sideRow = itemView.findViewById(R.id.carb_row)
        durationText = itemView.findViewById(R.id.side_name_text)
        noteRow = itemView.findViewById(R.id.sugar_row)
        noteText = itemView.findViewById(R.id.text_text)
        timeRow = itemView.findViewById(R.id.duration_row)
        valueText = itemView.findViewById(R.id.duration_text)
        emptyView = itemView.findViewById(R.id.empty)
      }

      else -> {
        // Feeding layout: totalRow and sideRow hold the two dividers, the breast row's texts are
        // detailText, amountText and durationText, and the solid row's are noteText, valueText and
        // the view stored as emptyView.
        dateRow = itemView.findViewById(R.id.feeding_time_row)
        dateText = itemView.findViewById(R.id.feeding_time_text)
        totalRow = itemView.findViewById(R.id.feeding_divider1)
        detailRow = itemView.findViewById(R.id.breast_row)
        detailText = itemView.findViewById(R.id.breast_amount_text)
        amountText = itemView.findViewById(R.id.breast_total_text)
        durationText = itemView.findViewById(R.id.breast_side_text)
        sideRow = itemView.findViewById(R.id.feeding_divider2)
        noteRow = itemView.findViewById(R.id.solid_row)
        noteText = itemView.findViewById(R.id.solid_amount_text)
        valueText = itemView.findViewById(R.id.solid_duration_text)
        itemView.findViewById<TextView>(R.id.solid_label_text)
        // In this layout the last text field holds the solid side time and the empty view is the time row slot
        emptyView = itemView.findViewById<TextView>(R.id.solid_side_text)
        timeRow = itemView.findViewById(R.id.empty)
      }
    }
  }

  final override fun bind(item: SnapshotsBlock?) {
    when (viewType) {
      0 -> {
        currentItem = item

        // A null block, or one of another type, leaves both snapshots below null and takes the
        // empty path.
        val typedItem = item?.takeIf { it.snapshotType == 2 }?.let {
          it as OtherDaysSnapshotsBlock
        }

        val solidSnapshot = typedItem?.bottleFeedingSnapshot
        val breastSnapshot = typedItem?.breastFeedingSnapshot

        // In this mapping timeRow is the R.id.empty view, so it works as the empty state here. The
        // early return skips the divider step.
        if (breastSnapshot == null && solidSnapshot == null) {
          timeRow.visibility = View.VISIBLE
          hideAll(dateRow, totalRow, detailRow, sideRow, noteRow)
          return
        }
        timeRow.visibility = View.GONE

        // typedItem cannot be null here, because at least one snapshot came from it; the bare
        // expression only smart-casts it for the lines below.
        typedItem!!

        // The average interval between feeds.
        val time = typedItem.avgFeedingsPerDay
        if (time == Long.MIN_VALUE) {
          dateRow.visibility = View.GONE
        } else {
          dateRow.visibility = View.VISIBLE
          val timeString = TextFormatter.formatDuration(itemView.resources, builder, time)
          dateText.text = timeString
        }

        if (breastSnapshot == null) {
          detailRow.visibility = View.GONE
        } else {
          detailRow.visibility = View.VISIBLE
          // The breast row shows avgTotalTimeBreastfeedingPerDay in amountText,
          // avgTimeBreastfeeding in durationText and avgBreastfeedsPerDay in detailText.
          val timeString = TextFormatter.formatDuration(itemView.resources, builder, breastSnapshot.avgTotalTimeBreastfeedingPerDay)
          amountText.text = timeString
          val sideString = TextFormatter.formatDuration(itemView.resources, builder, breastSnapshot.avgTimeBreastfeeding)
          durationText.text = sideString
          val detailString = FeedingUtils.formatAverageItems(breastSnapshot.avgBreastfeedsPerDay)
          detailText.text = detailString
        }

        if (solidSnapshot == null) {
          noteRow.visibility = View.GONE
        } else {
          noteRow.visibility = View.VISIBLE
          // The row with solid ids is filled from bottleFeedingSnapshot. Its third value goes into
          // solid_side_text, which is held as emptyView, so a cast is needed.
          val sideString = formatValue(solidSnapshot.avgBottleAmount)
          valueText.text = sideString
          val amountString = FeedingUtils.formatAverageItems(solidSnapshot.avgBottlefeedsPerDay)
          noteText.text = amountString
          val sideTimeString = formatValue(solidSnapshot.avgTotalBottleAmountPerDay)
          (emptyView as TextView).text = sideTimeString
        }

        // Dividers depend on the visibility set above. The first shows only when both the interval
        // row and the breast row show. The second shows when the solid row shows below at least
        // one of them. Example: a bottle snapshot alone, with the interval at Long.MIN_VALUE,
        // hides both dividers.
        totalRow.visibility = if ((dateRow.visibility == View.VISIBLE) &&
          (detailRow.visibility == View.VISIBLE)
        ) View.VISIBLE else View.GONE

        sideRow.visibility = if ((noteRow.visibility == View.VISIBLE) &&
          (dateRow.visibility == View.VISIBLE || detailRow.visibility == View.VISIBLE)
        ) View.VISIBLE else View.GONE
      }

      else -> {
        currentItem = item

        // Null, any non-OneDaySnapshotsBlock, or a block that isSummarySnapshot rejects goes to
        // showEmptyState.
        val typedItem = if (item is OneDaySnapshotsBlock && this.isSummarySnapshot(item)) {
          item
        } else {
          null
        }
        if (typedItem != null) {
          bindSummary(typedItem)
        } else {
          showEmptyState()
        }
      }
    }
  }

  final override fun getIconResId(): Int {
      val snapshot = currentItem
      return snapshot?.snapshotType ?: 0
    }

  open fun isSummarySnapshot(snapshots: OneDaySnapshotsBlock): Boolean {
    // By default it accepts only type 3 with a diaper snapshot, and that check is what lets
    // bindSummary use !! on diaperSnapshot.
    return snapshots.snapshotType == 3 && snapshots.diaperSnapshot != null
  }

  /**
   * Assumes isSummarySnapshot has already checked diaperSnapshot. An override that accepts a null
   * diaperSnapshot makes the !! below throw.
   */
  open fun bindSummary(snapshots: OneDaySnapshotsBlock) {
    emptyView.visibility = View.GONE
    val dateData = snapshots.diaperSnapshot!!
    dateRow.visibility = View.VISIBLE
    dateText.text = dateData.totalDiapers.toString()
    val amount = dateData.totalDiaperMixed
    // A count of zero or less hides its row. Each row is set both ways, so a reused holder never
    // keeps a previous day's rows.
    if (amount > 0) {
      detailRow.visibility = View.VISIBLE
      amountText.text = amount.toString()
    } else {
      detailRow.visibility = View.GONE
    }
    val total = dateData.totalDiaperPee
    if (total > 0) {
      totalRow.visibility = View.VISIBLE
      detailText.text = total.toString()
    } else {
      totalRow.visibility = View.GONE
    }
    val side = dateData.totalDiaperPoop
    if (side > 0) {
      sideRow.visibility = View.VISIBLE
      durationText.text = side.toString()
    } else {
      sideRow.visibility = View.GONE
    }
    val text = dateData.totalDiaperDry
    if (text > 0) {
      noteRow.visibility = View.VISIBLE
      noteText.text = text.toString()
    } else {
      noteRow.visibility = View.GONE
    }
    // The day's average time between changes.
    val time = dateData.avgTimeBetweenChanges
    if (time != Long.MIN_VALUE) {
      timeRow.visibility = View.VISIBLE
      val timeString = TextFormatter.formatDuration(itemView.resources, builder, time)
      valueText.text = timeString
    } else {
      timeRow.visibility = View.GONE
    }
  }

  /**
   * Hides dateRow too, which bindSummary always shows again. The viewType 0 path never calls this,
   * because it handles its own empty case.
   */
  open fun showEmptyState() {
    emptyView.visibility = View.VISIBLE
    hideAll(dateRow, totalRow, detailRow, sideRow, noteRow, timeRow)
  }
}
