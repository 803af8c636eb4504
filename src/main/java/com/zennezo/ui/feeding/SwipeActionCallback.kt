/*
 * Handles swipe-toward-start gestures on a RecyclerView of feeding history rows; only
 * SwipeViewHolder rows can be swiped, and no row can be dragged. While a row is swiped toward the
 * start, onChildDraw builds a DividerDecoration for that adapter position the first time and
 * caches it. It draws that decoration's rounded background and centred drawable in the uncovered
 * area, then moves the row by a scaled offset. It also lifts the active row above its siblings and
 * stores the old elevation in a view tag, which clearView restores and clears. The constructor
 * sets up the touch listener and gesture detector, and attachToRecyclerView registers the
 * ItemTouchHelper.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.GestureDetector
import android.view.Gravity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import androidx.core.content.ContextCompat as ColorResources
import app.breastfeeding.DividerDecoration
import app.breastfeeding.FeedingGestureListener
import com.zennezo.feeding.SwipeViewHolder
import app.breastfeeding.TouchHitListener
import app.breastfeeding.UniqueIntList

internal class SwipeActionCallback(
    context: Context,
    val swipeMultiplier: Int,
    val swipeOffset: Int,
    val host: BaseFeedingFragment<*>,
    val recyclerView: RecyclerView,
    val variant: Int,
) : ItemTouchHelper.Callback() {

    /**
     * Keyed by adapter position: an entry is created the first time that position is swiped left
     * and reused on later frames.
     */
    val backgrounds = HashMap<Int, DividerDecoration>()
    val swipeState = UniqueIntList()
    val gestureDetector: GestureDetector

    /**
     * Reused on every frame. Each decoration's rect is set to this same instance, so all cached
     * decorations share it.
     */
    val backgroundRect = RectF()
    /**
     * Written when onChildDraw meets a row whose binding position is negative.
     */
    var lastInvalidPosition = RecyclerView.NO_POSITION
    var activePosition = RecyclerView.NO_POSITION
    var swipeThreshold = .5f
    var swipeBackground: DividerDecoration? = null


    /**
     * Both listeners receive this callback. Setting the touch listener replaces any listener set
     * earlier on the RecyclerView.
     */
    init {
        val gestureListener = FeedingGestureListener(this, 0)
        val touchListener = TouchHitListener(this)
        gestureDetector = GestureDetector(context, gestureListener)
        recyclerView.setOnTouchListener(touchListener)
    }

    /**
     * Each call builds a new ItemTouchHelper for this same callback.
     */
    fun attachToRecyclerView() {
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags: Int
        val swipeFlags: Int
        // Only SwipeViewHolder rows may move, and only toward the start edge. Drag is never
        // enabled, which matches onMove returning false.
        if (viewHolder is SwipeViewHolder) {
            swipeFlags = ItemTouchHelper.START
            dragFlags = 0
        } else {
            swipeFlags = 0
            dragFlags = 0
        }
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    /**
     * Restores the elevation saved by onChildDraw when the gesture ends. Clearing the tag lets the
     * next gesture save the elevation again.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        val itemView = viewHolder.itemView
        val originalZ = itemView.getTag(R.id.background)
        if (originalZ is Float) {
            ViewCompat.setElevation(itemView, originalZ)
        }
        itemView.setTag(R.id.background, null)
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val host = this.host
        // Horizontal translation of the item; scaled while the swipe background is drawn
        var scaledDx = dX
        // Other holders skip the background and go straight to the elevation and translation
        // steps.
        if (viewHolder is SwipeViewHolder) {
            val position = viewHolder.bindingAdapterPosition
            val itemView = viewHolder.itemView
            // A negative position means the holder has no adapter binding. The method returns
            // early, so this frame draws nothing and neither translates nor lifts the row.
            if (position >= 0) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    // we don't support draw background when swipe left to right ( dX greater than 0 )
                    if (dX < 0) {
                        // The variant picks which host listener the new decoration receives.
                        val d = backgrounds[position] ?: run {
                            val context = viewHolder.itemView.context
                            val decoration = when (variant) {
                                0 -> {
                                    // Variant 0 requires a JournalHistoryTimelineFragment host. Any other
                                    // variant requires FeedingHistoryTimelineFragment. A
                                    // mismatched host throws ClassCastException.
                                    host as JournalHistoryTimelineFragment
                                    DividerDecoration(
                                        host.pickerCallback,
                                        CommonUtils.getDrawableCompat(context, R.drawable.bg_item),
                                        ColorResources.getColor(
                                            context,
                                            R.color.background_delete_drawable_color
                                        ),
                                        context.resources.getDimension(R.dimen.item_picker_elevation)
                                    )
                                }
                                else -> {
                                    host as FeedingHistoryTimelineFragment
                                    DividerDecoration(
                                        host.timelineListener,
                                        CommonUtils.getDrawableCompat(context, R.drawable.bg_item),
                                        ColorResources.getColor(
                                            context,
                                            R.color.background_delete_drawable_color
                                        ),
                                        context.resources.getDimension(R.dimen.item_picker_elevation)
                                    )
                                }
                            }
                            backgrounds[position] = decoration
                            decoration
                        }

                        // dX is divided by the row width and then multiplied. With swipeMultiplier
                        // 200, dX -540 and width 1080, scaledDx = 200 * -540 / 1080 = -100, and
                        // this scaled value, not dX, becomes translationX.
                        scaledDx = swipeMultiplier * dX / itemView.width
                        val evaluatedDx = swipeOffset + scaledDx
                        // This works out to right + evaluatedDx. With swipeOffset 20 and scaledDx
                        // -100, evaluatedDx is -80, so a row whose right edge is 1080 gets a
                        // background spanning 1000 to 1080.
                        val itemLeft = itemView.right - evaluatedDx * -1
                        backgroundRect.set(
                            itemLeft,
                            itemView.top.toFloat(),
                            itemView.right.toFloat(),
                            itemView.bottom.toFloat()
                        )
                        d.rect = backgroundRect
                        d.spacing = position

                        // Draw background
                        canvas.drawRoundRect(backgroundRect, d.offset, d.offset, d.paint)

                        // Draw the drawable centered in the background if it fits its width
                        val bounds = d.bounds
                        // Rounds the float rect outward into the decoration's integer bounds, so
                        // Gravity.apply can centre the drawable at its intrinsic size inside it.
                        backgroundRect.roundOut(bounds)
                        val divider = d.divider
                        val dw = divider.intrinsicWidth
                        val dh = divider.intrinsicHeight
                        val dbr = d.tempBounds
                        Gravity.apply(Gravity.CENTER, dw, dh, bounds, dbr)
                        // Early in a swipe the uncovered area is narrower than the drawable, so
                        // only the background shows until the area is wide enough.
                        if (bounds.width() >= dbr.width()) {
                            divider.bounds = dbr
                            divider.draw(canvas)
                        }
                    }
                }
            } else {
                this.lastInvalidPosition = position
                return
            }
        }
        val itemView = viewHolder.itemView
        // The tag holds the view's original elevation. It also ensures the elevation is raised
        // only once per gesture.
        if (isCurrentlyActive && itemView.getTag(R.id.background) == null) {
            // Raise the z-order of the view being dragged
            val originalZ = ViewCompat.getElevation(itemView)
            // Starting at 0 gives the row an elevation of at least 1, even when every sibling is
            // flat. For example, siblings at 2 and 4 put the row at 5.
            var maxZ = 0f
            val childCount = recyclerView.childCount
            for (idx in 0 until childCount) {
                val child = recyclerView.getChildAt(idx)
                if (child !== itemView) {
                    val z = ViewCompat.getElevation(child)
                    if (z > maxZ) {
                        maxZ = z
                    }
                }
            }
            ViewCompat.setElevation(itemView, maxZ + 1f)
            itemView.setTag(R.id.background, originalZ)
        }
        // Only the horizontal offset is scaled; dY is applied unchanged.
        itemView.translationX = scaledDx
        itemView.translationY = dY
    }
}
