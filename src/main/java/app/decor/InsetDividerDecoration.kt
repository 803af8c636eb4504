/*
 * Draws list dividers shortened by an inset, with behaviour chosen by an integer type. The
 * secondary constructor reads the inset from a dimension resource, using the small one only for
 * type 3. Type 0 picks divider items by view type, other types use DividerDecoration's rule, and
 * types other than 0 to 2 also move the line down from the divider view's top.
 */
package app.decor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.R

/**
 * A [DividerDecoration] that adds inset divider.
 */
class InsetDividerDecoration(
    context: Context,
    val inset: Int,
    val type: Int
) : DividerDecoration(context, 0) {

    /**
     * @param context Current context.
     * @param type Defines divider behaviour.
     */
    constructor(context: Context, type: Int) : this(
        context,
        inset = context.resources.getDimensionPixelSize(
            when (type) {
                3 -> R.dimen.default_list_divider_inset_small
                else -> R.dimen.default_list_divider_inset
            }
        ),
        type = type
    )

    override fun shouldDrawDivider(before: Int, after: Int): Boolean {
        when (type) {
            // For type 0 this throws UnsupportedOperationException; every other type answers true
            // whatever before and after are.
            0 -> throw UnsupportedOperationException()
            else -> return true
        }
    }

    override fun isDividerItem(parent: RecyclerView, child: RecyclerView.ViewHolder): Boolean {
        when (type) {
            0 -> {
                val viewType = child.itemViewType
                if (viewType == 1 || viewType == 2) {
                    // An item of type 1 at position 4 gets a divider only if position 5 exists and
                    // is type 1 or 2, so the last item never gets one.
                    val nextPosition = child.bindingAdapterPosition + 1
                    val adapter = parent.adapter!!
                    return nextPosition < adapter.itemCount &&
                            adapter.getItemViewType(nextPosition).let {
                                it == 1 || it == 2
                            }
                }
                return false
            }
            else -> return super.isDividerItem(parent, child)
        }
    }

    override fun drawDivider(
        canvas: Canvas,
        divider: View,
        left: Float,
        top: Float,
        right: Float,
        paint: Paint,
        child: RecyclerView.ViewHolder,
        parent: RecyclerView
    ) {
        when (type) {
            0, 1, 2 -> {
                val leftInset = (left + inset)
                // The right end moves in by twice the inset: with left 0, right 100 and inset 8,
                // the line spans 8 to 84.
                val rightInset = (right - inset * 2)
                super.drawDivider(
                    canvas, divider, leftInset, top, rightInset, paint, child, parent
                )
            }
            else -> {
                val inset = inset.toFloat()
                val leftInset = (left + inset)
                val rightInset = (right - inset - inset)
                // The passed top is ignored; the line sits at the divider view's top plus the
                // paint's stroke width.
                val topInset = divider.top + paint.strokeWidth
                super.drawDivider(
                    canvas, divider, leftInset, topInset, rightInset, paint, child, parent
                )
            }
        }
    }
}
