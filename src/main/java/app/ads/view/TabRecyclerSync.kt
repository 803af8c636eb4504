/*
 * Keeps a TabLayout's tabs in step with a RecyclerView's adapter. syncTabs makes one tab per
 * adapter position, reusing existing tabs, has the CommerceCallback label each one, and then drops
 * any surplus tabs from the end.
 */
package app.ads.view

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.dispatch4.PageDataObserver
import com.google.android.material.tabs.TabLayout

class TabRecyclerSync(
    @JvmField val tabs: TabLayout,
    @JvmField val viewPager: RecyclerView,
    @JvmField val tabDecorator: CommerceCallback
) {

    @JvmField val pageChangeHelper = PagerSnapHelper()
    @JvmField val tabSelectionListener = PageDataObserver(this, 1)

    fun syncTabs() {
        val pvAdapter = viewPager.adapter
        // With no adapter the count is 0, so every tab is removed.
        val adapterCount = pvAdapter?.itemCount ?: 0
        for (i in 0 until adapterCount) {
            var tab = tabs.getTabAt(i)
            if (tab == null) {
                tab = tabs.newTab()
                tabs.addTab(tab)
            }
            tabDecorator.invoke(tab, i)
        }
        // For example, 4 tabs and 2 items remove index 3 and then index 2.
        while (tabs.tabCount > adapterCount) {
            tabs.removeTabAt(tabs.tabCount - 1)
        }
    }
}
