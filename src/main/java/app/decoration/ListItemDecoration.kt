/*
 * Draws a divider below each row except the last. getItemOffsets reserves the room for it and
 * onDraw paints into that room, so both must use the same rule: adapter positions 0 through
 * itemCount minus 2. The colour is read from the theme once, at construction.
 */
package app.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A one-pixel divider under every row but the last, starting [insetDp] from the row's start edge,
 * in the theme's divider colour (a light grey without one).
 */
class ListItemDecoration(context: Context, insetDp: Int) : RecyclerView.ItemDecoration() {

    private val inset: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, insetDp.toFloat(), context.resources.displayMetrics
    )
    /**
     * The line is about one dp thick, but never thinner than one pixel. For example, a density of
     * 2.75 gives a 2.75px stroke, while the reserved gap truncates to 2px.
     */
    private val stroke: Float = maxOf(1f, context.resources.displayMetrics.density)
    private val paint = Paint().apply {
        color = dividerColor(context)
        strokeWidth = stroke
    }
    private val baseAlpha: Int = paint.alpha

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // With 3 items, last is 2, so only positions 0 and 1 get a gap. NO_POSITION (-1) gets
        // none.
        outRect.set(0, 0, 0, if (position in 0 until last) stroke.toInt() else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position !in 0 until last) continue
            // Centres the stroke in the gap and follows the row's translation while it animates.
            val y = child.bottom + child.translationY + stroke / 2f
            val rtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
            // In RTL the inset comes off the right edge, which is the start side there.
            val left = if (rtl) child.left.toFloat() else child.left + inset
            val right = if (rtl) child.right - inset else child.right.toFloat()
            // Scaling from the saved baseAlpha keeps the fade from compounding across frames.
            paint.alpha = (child.alpha * baseAlpha).toInt()
            c.drawLine(left, y, right, y, paint)
        }
    }

    private companion object {
        fun dividerColor(context: Context): Int {
            val value = TypedValue()
            // Used only when listDivider resolves to a colour int, not a drawable.
            return if (context.theme.resolveAttribute(android.R.attr.listDivider, value, true) &&
                value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
            ) value.data else 0x1F000000
        }
    }
}
