/*
 * Reports that an updated view holder can always be reused, whatever the type value, so change
 * updates rebind the existing holder instead of animating between two holders.
 */
package app.offers

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

internal class FieldItemAnimator(
    private val type: Int
) : DefaultItemAnimator() {
    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
        return when (type) {
            0 -> true
            1 -> true
            else -> true
        }
    }
}
