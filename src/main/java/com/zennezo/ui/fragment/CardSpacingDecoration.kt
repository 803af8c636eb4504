package com.zennezo.ui.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the size comparison cards of BabySizeComparisonCategoryCardFragment: [spacing] above
 * every card and below the last one, so neighbouring cards are [spacing] apart.
 */
class CardSpacingDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.top = spacing
        if (position == state.itemCount - 1) {
            outRect.bottom = spacing
        }
    }
}
