/*
 * Shows a list of tracker activity rows, each an icon and a label chosen from the row's numeric
 * activity type. Items are PositionItem values whose id is the activity type. getItemViewType
 * takes each row's type from its item, and only HOLDER_TRACKER_ACTIVITY is inflated and bound. The
 * adapter-level activityType is copied into each holder as its category, and the category picks
 * between two labels for type 12. Each holder remembers the last type bound to it, so rebinding
 * the same type skips the resource lookups.
 */
package app.ovulation

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ComparableItem
import app.adapter2.DiffAdapter
import app.adapter2.PositionItem
import app.feed.ui.ViewClickDispatcher
import app.offers.OffersActionReference
import app.tools.ToolType

class ActivityAdapter(
    context: Context,
    val onTrackerActivityClick: OffersActionReference,
): DiffAdapter() {
    private val inflater = LayoutInflater.from(context)
    /**
     * Copied into a holder as its category when that holder's activity type changes; 1 or 3
     * selects the second label for type 12.
     */
    var activityType: Int = 0
    /**
     * Tool whose activity list this adapter currently holds; it is compared against the bound tool
     * before a new list is built.
     */
    var lastTool: ToolType? = null
    /**
     * Read directly by getItemCount, getItemViewType and onBindViewHolder, so replacing it changes
     * what the next bind sees.
     */
    var items: List<ComparableItem> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            HOLDER_TRACKER_ACTIVITY -> {
                holder as ActivityViewHolder
                // The PositionItem id is the activity type, so id 12L becomes 12.
                val newActivityType = (items[position] as PositionItem).id.toInt()
                val activityCategory = activityType
                // iconRes holds the last bound activity type, not a drawable; when it matches, the
                // icon, label and category are all left unchanged.
                if (holder.iconRes != newActivityType) {
                    holder.iconRes = newActivityType
                    holder.category = activityCategory
                    val icon = when (newActivityType) {
                        1 -> 2131231595
                        2 -> 2131231594
                        3 -> 2131231604
                        4 -> 2131231597
                        5 -> 2131231605
                        // Types 6 and 10 share one drawable; their labels differ below.
                        6, 10 -> 2131231596
                        7 -> 2131231606
                        8 -> 2131231598
                        9 -> 2131231602
                        11 -> 2131231601
                        12 -> 2131231600
                        13 -> 2131231599
                        14 -> 2131231603
                        else -> throw UnsupportedOperationException("No drawable for activityType=$newActivityType")
                    }
                    holder.icon.setImageResource(icon)
                    val text = when (newActivityType) {
                        1 -> 2132017998
                        2 -> 2132017997
                        3 -> 2132018003
                        4 -> 2132018001
                        5 -> 2132018004
                        6 -> 2132018000
                        7 -> 2132018008
                        8 -> 2132018005
                        9 -> 2132018137
                        10 -> 2132018130
                        11 -> 2132018132
                        // Type 12 is the only label that depends on the category: 1 or 3 picks the
                        // second string, and any other category, including the default 0, picks
                        // the first.
                        12 ->
                            if (holder.category != 1 && holder.category != 3) {
                                2132018131
                            } else {
                                2132019385
                            }
                        13 -> 2132018129
                        14 -> 2132018138
                        else -> throw UnsupportedOperationException("No text for activityType=$newActivityType")
                    }
                    holder.label.setText(text)
                }
            }

            else -> {
                // Do nothing
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = inflater
        // A new dispatcher bound to this adapter is built for each created holder and handed to
        // it.
        val entryClick = ViewClickDispatcher(
            2,
            this,
            ActivityAdapter::class.java,
            "onTrackerActivityClickInternal",
            "onTrackerActivityClickInternal(Landroid/view/View;I)V",
            0,
            0x10,
        )

        // Any other view type throws, so every item must carry HOLDER_TRACKER_ACTIVITY.
        return when (viewType) {
            HOLDER_TRACKER_ACTIVITY -> {
                inflater.inflate(2131624862, parent, false).let {
                    ActivityViewHolder(it, entryClick)
                }
            }
            else -> {
                // Not supported.
                throw UnsupportedOperationException("Unsupported viewType = $viewType")
            }
        }
    }

    companion object {

        const val HOLDER_TRACKER_ACTIVITY = 1
    }
}
