package app.decor

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.R

/**
 * Adds offsets to the items of a RecyclerView; which offsets depends on the constructor used.
 */
open class SpacingItemDecoration : RecyclerView.ItemDecoration {

    val spacing: Int
    var availableWidth = 0
    var offset = 0
    var mode = MODE_VERTICAL_GRID

    /**
     * Insets items whose view type equals [spacing] on the left, right and top.
     */
    constructor(resources: Resources, spacing: Int) {
        // Both the side insets and the top inset are read from the same dimension.
        mode = MODE_VERTICAL_GRID
        val width = resources.getDimensionPixelSize(2131165448)
        val offset = resources.getDimensionPixelSize(2131165448)
        this.spacing = spacing
        this.availableWidth = width
        this.offset = offset
    }

    /**
     * The small list item height acts as the maximum content width; updateSize centers items
     * within it.
     */
    constructor(context: Context) : this(
        context.resources.getDimensionPixelSize(R.dimen.default_list_item_height_small)
    ) {
        mode = MODE_VERTICAL_LINEAR
    }
    /**
     * Centers each item by equal left and right offsets so that its content is at most
     * [margin] wide.
     */
    constructor(margin: Int) {
        mode = MODE_VERTICAL_LINEAR
        this.spacing = margin
        // A negative offset forces the first updateSize call to compute it.
        this.availableWidth = -1
        this.offset = -1
    }
    /**
     * Grid offsets.
     * @param spacing Number of columns.
     * @param availableWidth Space above each item and below the last row; half of it separates columns.
     */
    constructor(spacing: Int, availableWidth: Int) {
        // Half the gap goes on each inner side: availableWidth 16 gives offset 8, so adjacent
        // columns are 16 apart.
        mode = MODE_VERTICAL_CONSTANT
        this.spacing = spacing
        this.availableWidth = availableWidth
        this.offset = availableWidth / 2
    }
    /**
     * Offsets by view type: types 3 and 4 get [availableWidth] on both sides and [spacing] below,
     * type 7 gets [offset] below, type 8 gets [spacing] below.
     */
    constructor(spacing: Int, availableWidth: Int, offset: Int) {
        mode = MODE_VERTICAL_SEPARATOR
        this.spacing = spacing
        this.availableWidth = availableWidth
        this.offset = offset
    }

    open fun updateSize(
        parent: RecyclerView
    ) {
        // Before the first layout width is still 0, so the measured width is used.
        val width = if (parent.width == 0) parent.measuredWidth else parent.width
        val availableWidth = width - parent.paddingLeft - parent.paddingRight
        // Recomputes only when the width changed or no offset has been computed yet.
        if (offset >= 0 && availableWidth == this.availableWidth) {
            return
        }
        this.availableWidth = availableWidth
        // Example: 1080 available with spacing 600 gives (1080 - 600) shr 1 = 240 per side. Offset
        // is 0 unless the width exceeds spacing.
        val hasSpace = availableWidth > 0 && spacing > 0 && availableWidth > spacing
        val offset = if (hasSpace) {
            (availableWidth - spacing) shr 1
        } else {
            0
        }
        this.offset = offset
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        when (mode) {
            MODE_VERTICAL_GRID -> {
                val holder = parent.getChildViewHolder(view)
                if (holder.itemViewType == spacing) {
                    // Grid mode adds to the incoming rect instead of replacing it.
                    outRect.left += availableWidth
                    outRect.right += availableWidth
                    outRect.top += offset
                    outRect.bottom = outRect.bottom
                }
            }
            MODE_VERTICAL_LINEAR -> {
                updateSize(parent)
                // Only left and right are replaced; top and bottom keep their incoming values.
                outRect.set(offset, outRect.top, offset, outRect.bottom)
            }
            MODE_VERTICAL_SEPARATOR -> {
                val holder = parent.getChildViewHolder(view)
                val section = holder.itemViewType
                val spacing = spacing
                when (section) {
                    3, 4 -> {
                        outRect.left += availableWidth
                        outRect.right += availableWidth
                        outRect.bottom += spacing
                    }
                    7 -> {
                        outRect.bottom += offset
                    }
                    8 -> {
                        outRect.bottom += spacing
                    }
                }
            }
            else -> {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildViewHolder(view).bindingAdapterPosition
                outRect.top = availableWidth
                val count = spacing
                // spacing is the column count here and must be positive, or the modulo throws
                // ArithmeticException.
                val remainder = position % count
                // First column gets no left offset and last column no right. With 3 columns and
                // offset 8, position 5 gets left 8 and right 0.
                outRect.left = if (remainder == 0) 0 else offset
                outRect.right = if ((position + 1) % count == 0) 0 else offset
                // Bottom space goes only to the row numbered (itemCount - 1) / count. With 7 items
                // in 3 columns that is row 2, position 6.
                if ((state.itemCount - 1) / count == position / count) {
                    outRect.bottom = availableWidth
                }
            }
        }
    }

    companion object {

        private const val MODE_VERTICAL_SEPARATOR = 2
        private const val MODE_VERTICAL_CONSTANT = 3
        private const val MODE_VERTICAL_GRID = 0
        private const val MODE_VERTICAL_LINEAR = 1
    }
}
