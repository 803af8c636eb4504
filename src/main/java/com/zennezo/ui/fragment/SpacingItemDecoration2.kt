package com.zennezo.ui.fragment

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The group screen's right inset: every row gets [rightPadding] px more on its right (the caller
 * passes R.dimen.group_post_list_item_left_box and names it rightPadding). Written from
 * its one caller, CommunityGroupDetailFragment.decorateRecyclerView: SpacingItemDecoration2(resources, px).
 * app.decor.SpacingItemDecoration(Resources, Int) has the shape but reads its Int as a view type.
 */
class SpacingItemDecoration2(
    @Suppress("UNUSED_PARAMETER") resources: Resources,
    val rightPadding: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right += rightPadding
    }
}
