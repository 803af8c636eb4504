package app.feed.ui

import android.view.View

/**
 * Opens or closes one of the feeding card's four panels; [index] as FeedingAdapter2 binds them: 0
 * the right panel (leadIcon), 1 the top (trailIcon), 2 the bottom (expandIcon), 3 the left
 * (collapseIcon). The choice is kept in the adapter's state, so a rebind shows it too.
 */
class FeedingCardClickListener(private val holder: FeedingCardViewHolder, private val index: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        val expanded = when (index) {
            0 -> (!holder.expanded).also {
                holder.expanded = it
                FeedingCardViewHolder.updateExpandState(holder.leadIcon, holder.rightPanel, it)
            }
            1 -> (!holder.showNotes).also {
                holder.showNotes = it
                FeedingCardViewHolder.updateExpandState(holder.trailIcon, holder.topPanel, it)
            }
            2 -> (!holder.showSummary).also {
                holder.showSummary = it
                FeedingCardViewHolder.updateExpandState(holder.expandIcon, holder.bottomPanel, it)
            }
            else -> (!holder.showPrevious).also {
                holder.showPrevious = it
                FeedingCardViewHolder.updateExpandState(holder.collapseIcon, holder.leftPanel, it)
            }
        }
        holder.adapterState.flags.put(index, expanded)
    }
}
