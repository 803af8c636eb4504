/*
 * Sets grid item offsets from the adapter position: the first row, the first and last columns and
 * the last row get the topSpacing inset, and every inner edge gets half of spacing.
 */
package app.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds inner views spacing to RecyclerView.
 */
class GridSpacingDecoration(
    val spanCount: Int,
    spacing: Int,
    topSpacing: Int
) : RecyclerView.ItemDecoration() {

    val spacing = spacing / 2
    val startSpacing = this.spacing
    val edgeInset = topSpacing
    val sideEdgeInset = topSpacing

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        val position = parent.getChildViewHolder(view).bindingAdapterPosition
        val spanCount = spanCount
        outRect.top = if (position in 0 until spanCount) edgeInset else this.spacing
        outRect.left = if (position % spanCount == 0) sideEdgeInset else startSpacing
        outRect.right = if ((position + 1) % spanCount == 0) sideEdgeInset else startSpacing
        // With 7 items in 3 columns, (7 - 1) / 3 = 2, so only position 6, the one item in row 2,
        // gets edgeInset below.
        if ((state.itemCount - 1) / spanCount == position / spanCount) {
            outRect.bottom = edgeInset
        } else {
            outRect.bottom = this.spacing
        }
    }
}
