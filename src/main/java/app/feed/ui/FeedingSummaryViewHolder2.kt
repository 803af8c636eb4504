/*
 * Fills a card with average pumping figures from an OtherDaysSnapshotsBlock: average pumps and
 * average amount, plus the right and left side amounts when they are not near zero. When pumping
 * statistics exist, bind fills the row and sets the dividers. Otherwise it hides the row and
 * dividers and shows the empty view. getIconResId reads the type of the last bound block.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import app.adapter2.ListItem
import com.zennezo.R
import com.zennezo.feeding.datablocks.OtherDaysSnapshotsBlock
import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.feeding.FeedingUtils
import com.zennezo.utils.CommonUtils

class FeedingSummaryViewHolder2(itemView: View, listItem: ListItem?) :
    MeasurementViewHolder2(itemView, listItem) {

    /**
     * Last bound block, kept so getIconResId can answer after bind; null before the first bind or
     * after binding null.
     */
    private var item: SnapshotsBlock? = null

    private val firstDivider: View = itemView.findViewById(R.id.divider1)
    private val rowContainer: View = itemView.findViewById(R.id.value1Container)

    private val valueText: TextView = itemView.findViewById(R.id.value1)
    private val labelText: TextView = itemView.findViewById(R.id.title1)

    private val secondDivider: View = itemView.findViewById(R.id.divider2)
    private val secondValueText: TextView = itemView.findViewById(R.id.value2)

    private val thirdDivider: View = itemView.findViewById(R.id.divider3)
    private val thirdValueText: TextView = itemView.findViewById(R.id.value3)

    private val emptyView: View = itemView.findViewById(R.id.empty)

    override fun getIconResId(): Int {
        return item?.snapshotType ?: 0
    }

    override fun bind(snapshot: SnapshotsBlock?) {
        item = snapshot
        val firstDivider = this.firstDivider
        val thirdDivider = this.thirdDivider
        val secondDivider = this.secondDivider
        val rowContainer = this.rowContainer
        val emptyView = this.emptyView
        // Snapshots of type 2 are OtherDaysSnapshotsBlock instances
        if (snapshot != null && snapshot.snapshotType == 2) {
            // The cast relies on type 2 always being an OtherDaysSnapshotsBlock; any other class
            // carrying that type throws ClassCastException.
            val item = snapshot as OtherDaysSnapshotsBlock
            val statistics = item.pumpingSnapshot
            if (statistics != null) {
                emptyView.visibility = View.GONE
                rowContainer.visibility = View.VISIBLE
                valueText.text = FeedingUtils.formatAverageItems(statistics.avgPumps)
                labelText.text = formatValue(statistics.avgAmountPumped)
                val secondAmount = statistics.avgAmountPumpedRight
                // A tolerance check, not exact equality, decides whether the right-side divider
                // and value show.
                if (!CommonUtils.isNearlyEqual(secondAmount, 0.0)) {
                    secondDivider.visibility = View.VISIBLE
                    secondValueText.text = formatValue(secondAmount)
                } else {
                    secondDivider.visibility = View.GONE
                }
                val thirdAmount = statistics.avgAmountPumpedLeft
                if (!CommonUtils.isNearlyEqual(thirdAmount, 0.0)) {
                    thirdDivider.visibility = View.VISIBLE
                    thirdValueText.text = formatValue(thirdAmount)
                } else {
                    thirdDivider.visibility = View.GONE
                }
                // Example: right 40.0 and left 0.0 leave the second divider visible and the third
                // gone, so the first shows; both near zero hide all three.
                firstDivider.visibility =
                    when {
                        secondDivider.visibility == View.VISIBLE || thirdDivider.visibility == View.VISIBLE -> View.VISIBLE
                        else -> View.GONE
                    }
                return
            }
        }
        // Reached for a null snapshot, a type other than 2, or a missing pumping snapshot.
        hideAll(rowContainer, firstDivider, secondDivider, thirdDivider)
        emptyView.visibility = View.VISIBLE
    }
}
