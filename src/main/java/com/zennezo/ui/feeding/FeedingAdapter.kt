/*
 * Supplies RecyclerView rows for feeding lists in one of two layouts chosen at construction: an
 * activity layout with group headers, icon-and-text items and an empty view, or a feeding layout
 * with feeding items and an empty view. The constructor that is called fixes both adapterType and
 * the concrete type of the click callback, and onCreateViewHolder casts the callback back to that
 * type. Rows come from items, a list of ComparableItem whose getViewType picks the holder and
 * whose getId2 picks the icon and text. Holders remember what they last showed, so a bind is
 * skipped when neither the activity type nor feedingType has changed.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ComparableItem
import app.adapter2.DiffAdapter
import app.breastfeeding.Target
import app.feed.ui.ActionListener
import app.feed.ui.EmptyViewHolder
import com.google.firebase.crashlytics.internal.concurrency.b_2
import com.zennezo.R

class FeedingAdapter : DiffAdapter {
    @JvmField
    val itemClickCallback: Any
    @JvmField
    val viewMode: Int
    @JvmField
    val adapterType: Int
    @JvmField
    var items: Any
    @JvmField
    val inflater: LayoutInflater
    @JvmField
    var feedingType: Int = 0
    @JvmField
    var selectionListener: Target? = null

    /**
     * Reachable only through the two public constructors, which keeps adapterType and the
     * callback's type in step.
     */
    private constructor(
        context: Context,
        viewMode: Int,
        adapterType: Int,
        itemClickCallback: Any
    ) {
        this.items = emptyList<Any>()
        inflater = LayoutInflater.from(context)
        this.viewMode = viewMode
        this.adapterType = adapterType
        this.itemClickCallback = itemClickCallback
    }

    /**
     * Feeding mode: adapterType 1, so the feeding holders receive the ActionListener.
     */
    constructor(context: Context, viewMode: Int, itemClickCallback: ActionListener) : this(
        context,
        viewMode,
        1,
        itemClickCallback
    )

    /**
     * Activity mode: adapterType 0, which equals ADAPTER_TYPE_ACTIVITY.
     */
    constructor(context: Context, viewMode: Int, itemClickCallback: b_2) : this(
        context,
        viewMode,
        0,
        itemClickCallback
    )

    override fun getItemCount(): Int {
        return when (adapterType) {
            ADAPTER_TYPE_ACTIVITY -> (items as List<*>).size
            else -> (items as List<*>).size
        }
    }

    /**
     * Activity mode expects view types 0 (header), 1 (item) or 2 (empty view), and feeding mode
     * expects 0 (item) or 1 (empty view). Any other value makes onCreateViewHolder throw.
     */
    override fun getItemViewType(position: Int): Int {
        return when (adapterType) {
            ADAPTER_TYPE_ACTIVITY -> ((items as List<*>)[position] as ComparableItem).getViewType()
            else -> ((items as List<*>)[position] as ComparableItem).getViewType()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (adapterType) {
            ADAPTER_TYPE_ACTIVITY -> when (viewType) {
                // Passing false as the last argument leaves attaching the inflated view to
                // RecyclerView.
                0 -> TextViewHolder(inflater.inflate(R.layout.view_t_activity_header, parent, false))
                1 -> IconTextViewHolder(
                    inflater.inflate(R.layout.view_t_activity_item, parent, false),
                    itemClickCallback as b_2
                )

                2 -> EmptyViewHolder(inflater.inflate(R.layout.view_seen_by_experts, parent, false))
                else -> throw UnsupportedOperationException(
                    "Unsupported viewType = $viewType"
                )
            }

            else -> when (viewType) {
                0 -> FeedingItemViewHolder(
                    inflater.inflate(R.layout.view_t_feeding_item, parent, false),
                    itemClickCallback as ActionListener
                )

                1 -> EmptyViewHolder(inflater.inflate(R.layout.view_seen_by_experts, parent, false))
                else -> throw UnsupportedOperationException(
                    "Unsupported viewType = $viewType"
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (adapterType) {
            ADAPTER_TYPE_ACTIVITY -> when (holder.itemViewType) {
                0 -> {
                    val viewHolder = holder as TextViewHolder
                    val key = (items as List<*>)[position] as FeedingItemKey
                    val context = viewHolder.itemView.context
                    // The header title follows groupId: 1 is today, 2 is yesterday and 4 is this
                    // week. Any other value, for example 3 or 0, falls to earlier.
                    val title: CharSequence = when (key.groupId) {
                        1 -> context.getText(R.string.title_header_activity_today)
                        2 -> context.getText(R.string.title_header_activity_yesterday)
                        4 -> context.getText(R.string.title_header_activity_this_week)
                        else -> context.getText(R.string.title_header_activity_earlier)
                    }
                    viewHolder.textView.text = title
                }

                1 -> {
                    val viewHolder = holder as IconTextViewHolder
                    val item = (items as List<*>)[position]
                    // The item's getId2 value, narrowed to Int, is the activity type that picks
                    // both icon and text. Only 9 to 14 are mapped, and any other value throws.
                    val type = (item as ComparableItem).getId2().toInt()
                    // Rebind only when the activity type or the feeding type changes.
                    if (viewHolder.activityType != type || viewHolder.feedingType != feedingType) {
                        viewHolder.activityType = type
                        // feedingType is copied into the holder so a later bind can tell whether it
                        // has changed since this one.
                        viewHolder.feedingType = feedingType
                        val iconRes = when (type) {
                            9 -> 2131231437
                            10 -> 2131231431
                            11 -> 2131231435
                            12 -> 2131231433
                            13 -> 2131231429
                            14 -> 2131231439
                            else -> throw UnsupportedOperationException(
                                "No drawable for activityType=$type"
                            )
                        }
                        viewHolder.iconView.setImageResource(iconRes)
                        val textRes = when (type) {
                            9 -> 2132018137
                            10 -> 2132018130
                            11 -> 2132018132
                            // Type 12 is the only case whose text depends on feedingType: 1 or 3
                            // choose one string, and any other value, for example 2, chooses the
                            // other. It reads the holder's copy, which was just set from
                            // feedingType.
                            12 -> {
                                val currentFeedingType = viewHolder.feedingType
                                if (currentFeedingType != 1 && currentFeedingType != 3) 2132018131 else 2132018135
                            }

                            13 -> 2132018129
                            14 -> 2132018138
                            else -> throw UnsupportedOperationException(
                                "No text for activityType=$type"
                            )
                        }
                        viewHolder.textView.setText(textRes)
                    }
                }
            }

            else -> when (holder.itemViewType) {
                0 -> {
                    val viewHolder = holder as FeedingItemViewHolder
                    val item = (items as List<*>)[position]
                    // Same mapping as the activity branch, with the same texts but a different set
                    // of icons.
                    val type = (item as ComparableItem).getId2().toInt()
                    // Rebind only when the activity type or the feeding type changes.
                    if (viewHolder.activityType != type || viewHolder.feedingType != feedingType) {
                        viewHolder.activityType = type
                        viewHolder.feedingType = feedingType
                        val iconRes = when (type) {
                            9 -> 2131231501
                            10 -> 2131231498
                            11 -> 2131231500
                            12 -> 2131231499
                            13 -> 2131231497
                            14 -> 2131231502
                            else -> throw UnsupportedOperationException(
                                "No drawable for activityType=$type"
                            )
                        }
                        viewHolder.iconView.setImageResource(iconRes)
                        val textRes = when (type) {
                            9 -> 2132018137
                            10 -> 2132018130
                            11 -> 2132018132
                            12 -> {
                                val currentFeedingType = viewHolder.feedingType
                                if (currentFeedingType != 1 && currentFeedingType != 3) 2132018131 else 2132018135
                            }

                            13 -> 2132018129
                            14 -> 2132018138
                            else -> throw UnsupportedOperationException(
                                "No text for activityType=$type"
                            )
                        }
                        viewHolder.textView.setText(textRes)
                    }
                }

                // The empty view has nothing to bind. Other view types cannot reach this point
                // because onCreateViewHolder would already have thrown for them.
                1 -> {}
                else -> {}
            }
        }
    }

    companion object {
        /**
         * Marks activity mode. Any other adapterType value is handled as feeding mode.
         */
        private const val ADAPTER_TYPE_ACTIVITY = 0
    }
}
