package app.feed.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the community module's horizontal row of cards: [spacing] between neighbouring cards and
 * [edge] before the first and after the last one (the module's content margin). The item count
 * comes from the holder's adapter.
 */
class SpacingDecoration(
    private val holder: CommunityModuleViewHolder,
    private val spacing: Int,
    private val edge: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            outRect.setEmpty()
            return
        }
        val last = holder.adapter.itemCount - 1
        outRect.left = if (position == 0) edge else spacing / 2
        outRect.right = if (position == last) edge else spacing - spacing / 2
        outRect.top = 0
        outRect.bottom = 0
    }
}
