/*
 * Reports each tab selection to the holder's daily-deals callback with the tab's index and raw
 * title.
 */
package app.ads.view

import com.google.android.material.tabs.TabLayout

class TabSelectionListener(owner: CommerceTabsViewHolder) : TabLayout.OnTabSelectedListener {

    @JvmField val holder = owner

    override fun onTabReselected(p: TabLayout.Tab) {
    }

    override fun onTabSelected(p: TabLayout.Tab) {
        // The tab position indexes the adapter items, so tabs and items must match in order and
        // count.
        holder.dailyDealsCallback.trackEvent(p.position, (holder.adapter.items[p.position] as TabInfo).tabTitleRaw)
    }

    override fun onTabUnselected(p: TabLayout.Tab) {}
}
