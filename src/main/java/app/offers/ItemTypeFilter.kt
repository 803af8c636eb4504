/*
 * Decides, for each child view, whether the base decoration applies, based on the view type of the
 * holder that contains the view.
 */
package app.offers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.decor.ItemDecorationBase

internal class ItemTypeFilter(
    left: Int, top: Int, right: Int, bottom: Int,
    private val mode: Int
) : ItemDecorationBase(left, top, right, bottom) {
    override fun accept(view: View, parent: RecyclerView, state: RecyclerView.State): Boolean {
        return when (mode) {
            // Mode 0 accepts views whose type is not 0 and views with no holder, while any other
            // mode accepts only views of type 0, so the two modes split the list between them.
            0 -> {
                val holder = parent.findContainingViewHolder(view)
                holder == null || holder.itemViewType != 0
            }
            else -> {
                val holder = parent.findContainingViewHolder(view)
                holder != null && holder.itemViewType == 0
            }
        }
    }
}
