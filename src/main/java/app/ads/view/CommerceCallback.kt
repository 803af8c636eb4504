/*
 * Supplies a two-argument callback whose work is chosen by an integer fixed at construction. One
 * case labels a tab from a commerce adapter's item, and the other logs a link-click event for a
 * floating action button. TabRecyclerSync calls it with a tab and that tab's index for each
 * adapter position.
 */
package app.ads.view

import app.tracking4.TrackingManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.zennezo.ui.feeding.FloatingActionsController
import com.zennezo.ui.fragment.PregnancySummaryFragment

/**
 * One function object whose behaviour depends on kind. 0 names a commerce tab, 1 handles a tracker
 * button click (p2 is the main button; its activated state is the menu's). target and the
 * arguments must match the kind, or the casts throw.
 */
class CommerceCallback(@JvmField val target: Any, @JvmField val kind: Int) : (Any?, Any?) -> Any {

    override fun invoke(p1: Any?, p2: Any?): Any {
        when (kind) {
            0 -> {
                val tab: TabLayout.Tab = p1 as TabLayout.Tab
                val position: Int = p2 as Int
                val holder: CommerceTabsViewHolder = target as CommerceTabsViewHolder
                // position indexes holder.adapter.items, so it must be below that list's size. The
                // item there must be a TabInfo, and its tabTitle (styled or plain) becomes the
                // tab's text.
                val tabInfo = holder.adapter.items[position] as TabInfo
                tab.text = tabInfo.tabTitle
                return Unit
            }
            1 -> {
                val controller: FloatingActionsController = p1 as FloatingActionsController
                val fab = p2 as FloatingActionButton
                val psf = target as PregnancySummaryFragment
                // The event is sent only when isMissingOrInactive reports true for the fragment's
                // article; otherwise nothing is logged.
                if (TrackingManager.isMissingOrInactive(psf.article)) {
                    // The button's current activated state picks the action label: an activated
                    // button logs "close_menu" and an inactive one logs "open_menu".
                    val open: Boolean = fab.isActivated
                    val tracker = psf.tracker
                    val params = TrackingManager.buildSimpleLinkClickParams(
                        "1e384f54acc440478bebd74ff24d92d4",
                        if (open) "close_menu" else "open_menu",
                        "n/a",
                        "native",
                        "tracker_fab"
                    )
                    val sourceContext = TrackingManager.buildSourceContextParams(psf.getAction2())
                    // The subtype key is added to the map returned by buildSimpleLinkClickParams,
                    // so that map must be mutable.
                    params["Link_click_subtype"] = "link_click_simple"
                    tracker.sendSnowplowEvent("snowplow_link_click", params, sourceContext)
                }
                // This kind returns false whether or not an event was sent, while kind 0 returns
                // Unit.
                return false
            }
            else -> throw IllegalArgumentException("Unknown kind: $kind")
        }
    }
}
