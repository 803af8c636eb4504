package com.zennezo.ui.fragment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(spacing: Int) : RecyclerView.ItemDecoration() {

    val mSpacing: Int = spacing

    // Adds spacing before every item and after the last one; a single item keeps the default offsets
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (state.itemCount == 1) {
            super.getItemOffsets(outRect, view, parent, state)
            return
        }

        val holder = parent.getChildViewHolder(view)
        if (holder != null) {
            // One-based, so the last item matches itemCount. With 3 items and spacing 8, each item
            // gets 8 added on the left and the third also 8 on the right.
            val position = holder.bindingAdapterPosition + 1
            if (position == state.itemCount) {
                outRect.right += mSpacing
            }
            outRect.left += mSpacing
        }
    }
}
