/*
 * Adds pixel spacing around rows of the feeding history list. Card rows get horizontal margins
 * plus a top margin, unless the row just above is a header of view type 12. Header rows get their
 * own four margins, and rows of types 13 and 14 get only horizontal margins. Values are added to
 * outRect, so offsets already present are kept.
 */
package com.zennezo.ui.feeding

import android.content.res.Resources
import android.graphics.Rect
import android.view.View

import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView

import com.zennezo.ui.adapter.viewholder.FeedingCardBaseViewHolder
import com.qualalia.view.R

class HistoryItemDecoration(
    @get:Px private val itemTop: Int,
    @get:Px private val itemHorizontal: Int,
    @get:Px private val headerLeft: Int,
    @get:Px private val headerTop: Int,
    @get:Px private val headerRight: Int,
    @get:Px private val headerBottom: Int,
) : RecyclerView.ItemDecoration() {

    /**
     * Reads all six margins from dimension resources, in constructor order.
     */
    constructor(res: Resources) : this(
        res.getDimensionPixelSize(R.dimen.feeding_history_card_margin_top),
        res.getDimensionPixelSize(R.dimen.feeding_history_card_margin_horizontal),
        res.getDimensionPixelSize(R.dimen.feeding_history_header_margin_left),
        res.getDimensionPixelSize(R.dimen.feeding_history_header_margin_top),
        res.getDimensionPixelSize(R.dimen.feeding_history_header_margin_right),
        res.getDimensionPixelSize(R.dimen.feeding_history_header_margin_bottom),
    )

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        // With no binding adapter, such as a detached row, no offset is added.
        val viewHolder = parent.getChildViewHolder(view)
        val position = viewHolder.bindingAdapterPosition
        val adapter = viewHolder.bindingAdapter
        if (adapter != null) {
            // View type 12 is the history header
            if (viewHolder is FeedingCardBaseViewHolder) {
                // Example: a card at position 0 has prevIndex -1, so it gets INVALID_TYPE and
                // keeps itemTop; a card at 3 below a header at 2 gets top 0. NO_POSITION (-1) also
                // falls back to itemTop.
                val prevIndex = position - 1
                val prevItemType =
                    if (prevIndex >= 0) adapter.getItemViewType(position - 1) else RecyclerView.INVALID_TYPE
                outRect.top += if (prevItemType != 12) itemTop else 0
                outRect.left += itemHorizontal
                outRect.right += itemHorizontal
            } else if (viewHolder.itemViewType == 12) {
                outRect.top += headerTop
                outRect.left += headerLeft
                outRect.right += headerRight
                outRect.bottom += headerBottom
            } else if (viewHolder.itemViewType == 13 ||
                viewHolder.itemViewType == 14
            ) {
                outRect.left += itemHorizontal
                outRect.right += itemHorizontal
            }
        }
    }

}
