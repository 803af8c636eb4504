package app.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces a vertical list of cards (the tools tab): [horizontal] on both sides of every row,
 * [spacing] between neighbouring rows, [firstTop] above the first row and [lastBottom] below the
 * last one.
 */
open class EdgeItemDecoration(
    private val horizontal: Int,
    private val spacing: Int,
    private val firstTop: Int,
    private val lastBottom: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            outRect.setEmpty()
            return
        }
        outRect.left = horizontal
        outRect.right = horizontal
        outRect.top = if (position == 0) firstTop else spacing
        outRect.bottom = if (position == state.itemCount - 1) lastBottom else 0
    }
}
