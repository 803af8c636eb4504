package bridge

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.R

/**
 * Space above the rows of one view type that follow another row: the reactions timeline gives its
 * label rows (type 2 of MixedContentAdapter2's timeline) R.dimen.spacing_low_plus above them, so
 * each label starts a group. Written from its caller: ListBridgeDecoration(context, fragment, 2).
 */
class ListBridgeDecoration(
    context: Context,
    /** The screen whose list this decorates. */
    val host: Fragment,
    val viewType: Int,
) : RecyclerView.ItemDecoration() {

    val spacing: Int = context.resources.getDimensionPixelSize(R.dimen.spacing_low_plus)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val holder = parent.getChildViewHolder(view)
        if (holder.itemViewType == viewType && holder.bindingAdapterPosition > 0) {
            outRect.top += spacing
        }
    }
}
