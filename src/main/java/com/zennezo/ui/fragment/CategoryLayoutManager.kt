/*
 * Lays the category cards out in a horizontal row and, after every layout pass, checks the host
 * fragment's tooltipEnabled flag. The tooltip is posted only when the first visible card is a
 * CategoryCardViewHolder whose action view is visible.
 */
package com.zennezo.ui.fragment

import adapter.CategoryCardViewHolder
import adapter.TooltipPopupCallback
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class CategoryLayoutManager(@JvmField val hostFragment: BabySizeComparisonCategoryCardFragment) :
    LinearLayoutManager(
        hostFragment.context,
        RecyclerView.HORIZONTAL,
        false
    ) {


    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        val fragment = hostFragment
        // Shows the tooltip once, anchored to the first visible card's action view
        if (fragment.tooltipEnabled) {
            // With no list yet the flag stays set, so the next layout pass tries again.
            val cardsRecyclerView = fragment.cardsRecyclerView ?: return
            val firstItemPosition = findFirstVisibleItemPosition()
            if (firstItemPosition != RecyclerView.NO_POSITION) {
                val vh = cardsRecyclerView.findViewHolderForAdapterPosition(firstItemPosition)
                if (vh is CategoryCardViewHolder) {
                    val actionView = vh.actionView
                    if (actionView.visibility == View.VISIBLE) {
                        // Cleared before posting, so later relayouts skip this whole block.
                        fragment.tooltipEnabled = false
                        TooltipPopup(actionView, TooltipPopupCallback(fragment)).post()
                    }
                }
            }
        }
    }
}
