/*
 * A horizontal layout manager that refuses scrolling in both directions. After each layout pass it
 * selects the tab matching the first visible page of the mediator's view pager.
 */
package com.zennezo.ui.adapter.viewholder.weekly

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.view.TabRecyclerSync

class TabSyncLayoutManager(val mediator: TabRecyclerSync) :
    LinearLayoutManager(mediator.viewPager.context, RecyclerView.HORIZONTAL, false) {

    override fun canScrollVertically(): Boolean = false

    override fun canScrollHorizontally(): Boolean = false

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        val viewPager = mediator.viewPager
        val adapter = viewPager.adapter
        // Runs only when the pager has items and a visible position; for example, page 2 visible
        // while tab 0 is selected leads to selecting tab 2, and a matching tab is left alone.
        if ((adapter?.getItemCount() ?: 0) > 0) {
            val viewPagerLayoutManager = viewPager.getLayoutManager()!! as LinearLayoutManager
            val selectedPagePosition = viewPagerLayoutManager.findFirstVisibleItemPosition()
            if (selectedPagePosition != RecyclerView.NO_POSITION) {
                val tabs  = mediator.tabs
                if (selectedPagePosition != tabs.getSelectedTabPosition()) {
                    tabs.selectTab(tabs.getTabAt(selectedPagePosition))
                }
            }
        }
    }
}
