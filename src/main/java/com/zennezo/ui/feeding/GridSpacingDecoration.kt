/*
 * Spaces grid items with edge insets at the grid's outer sides and half gaps between neighbours,
 * and leaves position 0 without any offsets.
 */
package com.zennezo.ui.feeding

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

class GridSpacingDecoration constructor(
    @JvmField val spanCount: Int,
    @JvmField val spacing: Int,
    @JvmField val edgeSpacing: Int,
    @JvmField val kind: Int
) : RecyclerView.ItemDecoration() {

    @JvmField
    val halfSpacing = spacing / 2

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Show paddings for the items except for the first one.
        val p = parent.getChildViewHolder(view).bindingAdapterPosition
        val showPaddings = when (kind) {
            0 -> p != 0
            else -> p != 0
        }
        if (showPaddings) {
            // Position 1 is the first grid cell, so index counts cells from 0. With spanCount 2,
            // edgeSpacing 24 and halfSpacing 8, p 1 gets left 24 and right 8, and p 2 gets left 8
            // and right 24.
            val index = p - 1
            outRect.top = spacing
            val spanIndex = index % spanCount
            outRect.left = if (spanIndex == 0) edgeSpacing else halfSpacing
            outRect.right = if (p % spanCount == 0) edgeSpacing else halfSpacing
            // itemCount - 2 is the index of the last cell, rounded down to the start of its row.
            // With 5 items, (5 - 2) / 2 * 2 = 2, so indexes 2 and 3 (p 3 and 4) get the bottom
            // edge. The max keeps the bound from going negative when there are fewer than 2 items.
            if (index >= max((state.itemCount - 2) / spanCount * spanCount, 0)) {
                // Add additional padding to the bottom if that's the last row.
                outRect.bottom = edgeSpacing
            }
        }
    }

}
