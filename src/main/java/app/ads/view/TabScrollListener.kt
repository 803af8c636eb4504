/*
 * Scrolls the RecyclerView held by a TabRecyclerSync to the selected tab's position, aligning that
 * page to the start.
 */
package app.ads.view

import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout

class TabScrollListener(owner: TabRecyclerSync) : TabLayout.OnTabSelectedListener {

    @JvmField val sync = owner

    override fun onTabReselected(p: TabLayout.Tab) {
    }

    override fun onTabSelected(p: TabLayout.Tab) {
        val pos = p.position
        // The layout manager must be a non-null LinearLayoutManager, or selecting a tab throws.
        val mgr = sync.viewPager.layoutManager!! as LinearLayoutManager
        mgr.scrollToPositionWithOffset(pos, 0)
    }

    override fun onTabUnselected(p: TabLayout.Tab) {}
}
