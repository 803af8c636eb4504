/*
 * Lists tools as rows, each bound from its ToolType's icon, label and subtitle, with a per-tool
 * enabled flag. Tools at ordinals 4 and 5 get a tracker row whose nested activity adapter is
 * filled with a fixed set of activity type ids; MY_JOURNAL gets its ids only when activityType is
 * nonzero. setBabyTrackerEnabled records the flag and notifies with the Boolean as a payload,
 * which the payload overload applies without a full rebind. Rows at all other ordinals use the
 * plain entry holder.
 */
package app.ovulation

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.PositionItem
import app.entry.ui.EntryViewHolder
import app.entry.ui.ToggleableItem
import app.entry.ui.TrackerEntryViewHolder
import app.feed.ui.ViewClickDispatcher
import app.offers.OffersActionReference
import app.tools.ToolType
import com.zennezo.utils.Toggleable
import java.util.EnumMap

class ToolsAdapter(
    context: Context,
    private val tools: List<ToolType>,
    private val onEntryClick: ViewClickDispatcher,
    private val onTrackerActivityClick: OffersActionReference,
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * A missing key means enabled; only setBabyTrackerEnabled writes here.
     */
    private val toolVisibility = EnumMap<ToolType, Boolean>(ToolType::class.java)
    /**
     * Handed to the nested activity adapter on each tracker bind; zero leaves the MY_JOURNAL list
     * empty.
     */
    var activityType: Int = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tool = tools[position]
        val enabled = toolVisibility[tool] ?: true
        when (holder.itemViewType) {
            0 -> {
                holder as EntryViewHolder
                val newEntry = tool
                val prevEntry = holder.entry
                // Text and image are reloaded only when the holder shows a different tool, but the
                // enabled state is applied on every bind.
                if (prevEntry != newEntry) {
                    holder.entry = newEntry
                    holder.icon.setImageResource(newEntry.iconRes)
                    holder.title.setText(newEntry.label)
                    holder.subtitle.setText(newEntry.subtitle)
                }
                holder.setEnabled(enabled)
            }
            1 -> {
                holder as TrackerEntryViewHolder
                val newEntry = tool
                val activityType = activityType
                val prevEntry = holder.entry
                if (prevEntry != newEntry) {
                    holder.entry = newEntry
                    holder.icon.setImageResource(newEntry.iconRes)
                    holder.title.setText(newEntry.label)
                    holder.subtitle.setText(newEntry.subtitle)
                }
                holder.setEnabled(enabled)
                holder.adapter.run {
                    // The tracker holder must receive only MY_JOURNAL or BABY_TRACKER; any other
                    // tool at ordinal 4 or 5 throws.
                    when (newEntry) {
                        ToolType.MY_JOURNAL,
                        ToolType.BABY_TRACKER,
                        -> {
                            // Rebuilds only when the nested adapter holds another tool, or for
                            // MY_JOURNAL when activityType changed. For example, BABY_TRACKER
                            // bound twice keeps its list, while MY_JOURNAL going from activityType
                            // 0 to 2 goes from empty to six items.
                            if (lastTool != newEntry ||
                                newEntry == ToolType.MY_JOURNAL && this.activityType != activityType
                            ) {
                                lastTool = newEntry
                                this.activityType = activityType
                                // The old list is kept so that submitLists can compare it with the
                                // new one.
                                val prevItems = this.items
                                // Activity type ids shown for the tool.
                                val newItems = when (newEntry) {
                                    ToolType.MY_JOURNAL -> if (activityType != 0) {
                                        // The order is deliberate and not numeric: 11 comes after
                                        // 13.
                                        listOf(9L, 10L, 12L, 13L, 11L, 14L)
                                    } else {
                                        emptyList()
                                    }.map { PositionItem(ActivityAdapter.HOLDER_TRACKER_ACTIVITY, it, null) }
                                    ToolType.BABY_TRACKER -> listOf(1L, 2L, 4L, 5L, 3L, 8L, 7L, 6L)
                                        .map { PositionItem(ActivityAdapter.HOLDER_TRACKER_ACTIVITY, it, null) }
                                    else -> emptyList()
                                }
                                this.items = newItems
                                submitLists(prevItems, newItems)
                            }
                        }
                        else -> throw UnsupportedOperationException("Not supported tool: $newEntry")
                    }
                }
            }
            else -> throw UnsupportedOperationException(
                "No view holder for type=" + holder.itemViewType
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int, payloads: MutableList<Any>) {
        // Only the first payload is read. A Boolean updates the enabled state when the holder is a
        // ToggleableItem, and any non-empty payload list returns without a full bind.
        if (payloads.isNotEmpty()) {
            val payload = payloads[0]
            if (payload is Boolean && holder is ToggleableItem) {
                (holder as Toggleable).setEnabled(payload)
            }
            return
        }
        // Empty payloads fall back to the full bind.
        super.onBindViewHolder(holder, i, payloads)
    }

    override fun getItemCount(): Int = tools.size

    // Tools at ordinals 4 and 5 use the expandable holder with an activity list.
    override fun getItemViewType(position: Int): Int = when (tools[position].ordinal) {
        4, 5 -> 1
        else -> 0
    }

    fun setBabyTrackerEnabled(enabled: Boolean) {
        val index = tools.indexOf(ToolType.BABY_TRACKER)
        // Does nothing when BABY_TRACKER is not among the tools.
        if (index != -1) {
            val key = ToolType.BABY_TRACKER
            // Notifies only on a real change; a first call with true does nothing, because a
            // missing key already counts as true.
            if ((toolVisibility[key] ?: true) != enabled) {
                toolVisibility[key] = enabled
                // Passing enabled as the payload routes the update to the payload overload of
                // onBindViewHolder.
                notifyItemChanged(index, enabled)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = inflater
        val entryClick = onEntryClick
        return when (viewType) {
            0 -> {
                inflater.inflate(2131624860, parent, false).let {
                    EntryViewHolder(it, entryClick)
                }
            }
            // Both holder types share onEntryClick; only the tracker holder also gets
            // onTrackerActivityClick.
            1 -> {
                inflater.inflate(2131624861, parent, false).let {
                    TrackerEntryViewHolder(it, entryClick, onTrackerActivityClick)
                }
            }
            else -> throw UnsupportedOperationException("No view holder for type=$viewType")
        }
    }
}
