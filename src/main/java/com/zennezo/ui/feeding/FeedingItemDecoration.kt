/*
 * Adds spacing around RecyclerView items according to their kind. Holders of type BaseItemHolder
 * get side insets and a top gap unless a spacer comes right before them. Spacer, banner and header
 * view types each get their own insets, and all other items get none. The checks run in a fixed
 * order with the holder class first, so a BaseItemHolder never reaches the view-type tests.
 * Offsets are added to outRect, not assigned, so values already in it are kept.
 */
package com.zennezo.ui.feeding

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.feed.ui.BaseItemHolder

open class FeedingItemDecoration(private val sectionSpacing: Int, private val horizontalSpacing: Int, private val leftSpacing: Int, private val topSpacing: Int, private val rightSpacing: Int, private val bottomSpacing: Int, private val titleTopSpacing: Int, private val titleSideSpacing: Int) : RecyclerView.ItemDecoration() {
    final override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val vh = parent.getChildViewHolder(view)
        var pos = vh.getBindingAdapterPosition()
        val adapter = vh.getBindingAdapter()
        // A holder with no binding adapter gets no offsets.
        if (adapter == null) {
            return
        }
        if (vh is BaseItemHolder) {
            // No section spacing right after a spacer item
            pos--
            val previousType = if (pos >= 0) adapter.getItemViewType(pos) else -1
            outRect.top += if (!isSpacerType(previousType)) sectionSpacing else 0
            outRect.left += horizontalSpacing
            outRect.right += horizontalSpacing
            return
        }
        if (isSpacerType(vh.getItemViewType())) {
            outRect.top += topSpacing
            outRect.left += leftSpacing
            outRect.right += rightSpacing
            outRect.bottom += bottomSpacing
            return
        }
        if (isBannerType(vh.getItemViewType())) {
            outRect.left += horizontalSpacing
            outRect.right += horizontalSpacing
            return
        }
        if (isHeaderType(vh.getItemViewType())) {
            outRect.top += titleTopSpacing
            outRect.left += titleSideSpacing
            outRect.right += titleSideSpacing
        }
    }

    /**
     * Open so subclasses can redefine which view types count as spacers, banners or headers.
     */
    open fun isSpacerType(b: Int): Boolean {
        return b == 15
    }

    open fun isBannerType(b: Int): Boolean {
        return b == 16 || b == 17
    }

    open fun isHeaderType(b: Int): Boolean {
        return b == 13 || b == 14
    }

    /**
     * Reads the eight spacing values from dimension resources in the primary constructor's
     * parameter order.
     */
    constructor(res: Resources) : this(
        res.getDimensionPixelSize(2131165587),
        res.getDimensionPixelSize(2131165586),
        res.getDimensionPixelSize(2131165591),
        res.getDimensionPixelSize(2131165593),
        res.getDimensionPixelSize(2131165592),
        res.getDimensionPixelSize(2131165590),
        res.getDimensionPixelSize(2131165589),
        res.getDimensionPixelSize(2131165588)
    )
}
