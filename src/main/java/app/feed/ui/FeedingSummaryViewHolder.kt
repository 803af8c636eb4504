/*
 * Shows a summary card of diaper statistics from other days: the time of the latest change, the
 * total count, four per-day averages and the average gap between changes. bind takes the diaper
 * snapshot out of a type-2 block, switches between the content and empty views, then shows or
 * hides each row by whether its value is present. getIconResId reports the type of the last bound
 * block. The time format and StringBuilder are created once per holder and reused on every bind.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import ads2.TextFormatter
import app.adapter2.ListItem
import com.zennezo.R
import com.zennezo.feeding.datablocks.OtherDaysSnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.feeding.FeedingUtils
import com.zennezo.utils.CommonUtils
import java.text.SimpleDateFormat

class FeedingSummaryViewHolder(itemView: View, listItem: ListItem?) : MeasurementViewHolder2(itemView, listItem) {
  private val contentView: View
  private val dateText: TextView
  private val quantityText: TextView
  private val fatRow: View
  private val fatText: TextView
  private val proteinRow: View
  private val proteinText: TextView
  private val carbRow: View
  private val carbText: TextView
  private val sugarRow: View
  private val sugarText: TextView
  private val durationRow: View
  private val durationText: TextView
  private val emptyView: View
  /**
   * Created once from the item view's context by TimeEventHolder.createTimeFormat, and used only
   * to print lastDiaperChange.
   */
  private val timeFormat: SimpleDateFormat
  /**
   * Scratch buffer passed to TextFormatter.formatDuration, shared by every bind of this holder.
   */
  private val builder = StringBuilder()
  /**
   * Last block passed to bind, read only by getIconResId; it is stored even when it is null or of
   * another type.
   */
  private var currentItem: SnapshotsBlock? = null

  init {
    contentView = itemView.findViewById(R.id.summary)
    dateText = itemView.findViewById(R.id.date_text)
    quantityText = itemView.findViewById(R.id.quantity_text)
    proteinRow = itemView.findViewById(R.id.protein_row)
    proteinText = itemView.findViewById(R.id.protein_text)
    fatRow = itemView.findViewById(R.id.fat_row)
    fatText = itemView.findViewById(R.id.fat_text)
    carbRow = itemView.findViewById(R.id.carb_row)
    carbText = itemView.findViewById(R.id.carb_text)
    sugarRow = itemView.findViewById(R.id.sugar_row)
    sugarText = itemView.findViewById(R.id.sugar_text)
    durationRow = itemView.findViewById(R.id.duration_row)
    durationText = itemView.findViewById(R.id.duration_text)
    emptyView = itemView.findViewById(R.id.empty)
    timeFormat = TimeEventHolder.createTimeFormat(itemView.context)
  }

  override fun bind(item: SnapshotsBlock?) {
    currentItem = item

    // Only type 2 is read as the other days' diaper section, and the cast assumes every type-2
    // snapshot is an OtherDaysSnapshotsBlock. A null item or any other type falls to the empty
    // branch.
    val typedItem = item?.takeIf { it.snapshotType == 2 }?.let {
      (it as OtherDaysSnapshotsBlock).diaperSnapshot
    }
    // Both the empty and content views are set on every bind, so a holder reused from an earlier
    // item never keeps that item's state.
    if (typedItem != null) {
      emptyView.visibility = View.GONE
      contentView.visibility = View.VISIBLE

      val dateString = timeFormat.format(typedItem.lastDiaperChange)
      dateText.text = dateString
      val quantityString = typedItem.totalDiapers.toString()
      quantityText.text = quantityString

      // Row names do not match their data: the fat row shows avgDiaperMixedPerDay, the protein row
      // pee, the carb row poop and the sugar row dry. Each row is hidden when its average is
      // nearly equal to zero by CommonUtils.isNearlyEqualFloat, so an empty average hides the row
      // instead of showing a zero.
      val fatAmount = typedItem.avgDiaperMixedPerDay
      if (!CommonUtils.isNearlyEqualFloat(fatAmount, 0f)) {
        fatRow.visibility = View.VISIBLE
        val fatText1 = FeedingUtils.formatAverageItems(fatAmount)
        fatText.text = fatText1
      } else {
        fatRow.visibility = View.GONE
      }

      val proteinAmount = typedItem.avgDiaperPeePerDay
      if (!CommonUtils.isNearlyEqualFloat(proteinAmount, 0f)) {
        proteinRow.visibility = View.VISIBLE
        val proteinText1 = FeedingUtils.formatAverageItems(proteinAmount)
        proteinText.text = proteinText1
      } else {
        proteinRow.visibility = View.GONE
      }

      val carbAmount = typedItem.avgDiaperPoopPerDay
      if (!CommonUtils.isNearlyEqualFloat(carbAmount, 0f)) {
        carbRow.visibility = View.VISIBLE
        val carbText1 = FeedingUtils.formatAverageItems(carbAmount)
        carbText.text = carbText1
      } else {
        carbRow.visibility = View.GONE
      }

      val sugarAmount = typedItem.avgDiaperDryPerDay
      if (!CommonUtils.isNearlyEqualFloat(sugarAmount, 0f)) {
        sugarRow.visibility = View.VISIBLE
        val sugarText1 = FeedingUtils.formatAverageItems(sugarAmount)
        sugarText.text = sugarText1
      } else {
        sugarRow.visibility = View.GONE
      }

      // Long.MIN_VALUE marks a missing interval; any other value, including 0, is formatted and
      // shown.
      val duration = typedItem.avgTimeBetweenChanges
      if (duration != Long.MIN_VALUE) {
        durationRow.visibility = View.VISIBLE
        val durationText1 = TextFormatter.formatDuration(itemView.resources, builder, duration)
        durationText.text = durationText1
      } else {
        durationRow.visibility = View.GONE
      }
    } else {
      // The rows are hidden here as well, so a holder reused from a filled summary leaves no old
      // rows under the empty view.
      emptyView.visibility = View.VISIBLE
      hideAll(contentView, proteinRow, fatRow, carbRow, sugarRow, durationRow)
    }
  }

  /**
   * Returns the last bound block's snapshotType itself, or 0 when the last bind received null.
   */
  override fun getIconResId(): Int {
      val snapshot = currentItem
      return snapshot?.snapshotType ?: 0
    }
}
