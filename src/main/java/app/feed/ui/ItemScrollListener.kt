/*
 * Serves two carousel holders with one scroll listener, the constructor choosing a mode that
 * decides how the owner is cast and what each event does. Both modes find the most visible item
 * the same way: the first fully visible position, or else the partly visible one with the widest
 * on-screen rectangle. For daily tips it rewrites the count label while scrolling and, when
 * scrolling stops, reports whether the view has moved past the first tip. For retailer carousels
 * it passes the found position to updatePageCount while scrolling.
 */
package app.feed.ui

import android.graphics.Point
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

class ItemScrollListener : RecyclerView.OnScrollListener {
    /**
     * 0 for DailyTipViewHolder, 1 for RetailerCarouselViewHolder; each branch casts owner to the
     * matching type, so mode and owner must agree.
     */
    private val mode: Int
    private val owner: RecyclerView.ViewHolder

    /**
     * Reused by every width check so no objects are allocated per scroll event.
     */
    private val visibleRect = Rect()
    private val location = Point()

    constructor(owner: DailyTipViewHolder) : super() {
        mode = 0
        this.owner = owner
    }

    constructor(owner: RetailerCarouselViewHolder) : super() {
        mode = 1
        this.owner = owner
    }

    fun findMostVisiblePosition(): Int {
        val holder = owner as DailyTipViewHolder
        var foundPosition = holder.layoutManager.findFirstCompletelyVisibleItemPosition()
        if (foundPosition == RecyclerView.NO_POSITION) {
            val firstPos = holder.layoutManager.findFirstVisibleItemPosition()
            val secondPos = holder.layoutManager.findLastVisibleItemPosition()
            // Strictly wider wins, so ties keep the earlier position; with items 4 and 5 showing
            // 120 and 300 pixels, 5 is returned.
            var maxWidth = 0
            for (i in firstPos..secondPos) {
                holder.layoutManager.findViewByPosition(i)?.also { child ->
                    child.getGlobalVisibleRect(visibleRect, location)
                    val width = visibleRect.width()
                    if (width > maxWidth) {
                        // Find the largest visible item.
                        maxWidth = width
                        foundPosition = i
                    }
                }
            }
        }
        return foundPosition
    }

    fun findMostVisiblePositionInRange(): Int {
        val holder = owner as RetailerCarouselViewHolder
        var foundPosition = holder.layoutManager.findFirstCompletelyVisibleItemPosition()
        if (foundPosition == RecyclerView.NO_POSITION) {
            val firstPos = holder.layoutManager.findFirstVisibleItemPosition()
            val secondPos = holder.layoutManager.findLastVisibleItemPosition()
            var maxWidth = 0
            for (i in firstPos..secondPos) {
                holder.layoutManager.findViewByPosition(i)?.also { child ->
                    child.getGlobalVisibleRect(visibleRect, location)
                    val width = visibleRect.width()
                    if (width > maxWidth) {
                        // Find the largest visible item.
                        maxWidth = width
                        foundPosition = i
                    }
                }
            }
        }
        return foundPosition
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (mode) {
            0 -> {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val pos = findMostVisiblePosition()
                    // A result of 0 or NO_POSITION (-1) both count as not past the first tip.
                    val hasNext = pos >= 1

                    val holder = owner as DailyTipViewHolder
                    // onScroll fires only when the flag changes, with the holder's view, view type
                    // and adapter position.
                    if (holder.visible != hasNext) {
                        holder.visible = hasNext
                        holder.profile?.onScroll(
                            holder.itemView,
                            holder.itemViewType,
                            holder.bindingAdapterPosition,
                            hasNext
                        )
                    }
                }
            }
            1 -> {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    findMostVisiblePositionInRange()
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (mode) {
            0 -> {
                super.onScrolled(recyclerView, dx, dy)
                // The label shows the one-based position, so position 2 of 5 tips is formatted as
                // 3 with 5 as the total.
                val pos = findMostVisiblePosition()

                val holder = owner as DailyTipViewHolder
                holder.countText.text = String.format(
                    holder.countFormat,
                    pos + 1,
                    holder.adapter.itemCount
                )
            }
            1 -> {
                super.onScrolled(recyclerView, dx, dy)
                findMostVisiblePositionInRange()
                val pos = findMostVisiblePositionInRange()
                val holder = owner as RetailerCarouselViewHolder
                // The carousel receives the zero-based position.
                holder.updatePageCount(pos)
            }
        }
    }
}
