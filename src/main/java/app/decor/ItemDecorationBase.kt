package app.decor

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives the rows that [accept] picks the same fixed offsets on each side; other rows get none.
 */
abstract class ItemDecorationBase(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int,
) : RecyclerView.ItemDecoration() {

    abstract fun accept(view: View, parent: RecyclerView, state: RecyclerView.State): Boolean

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (accept(view, parent, state)) {
            outRect.set(left, top, right, bottom)
        } else {
            outRect.setEmpty()
        }
    }
}
