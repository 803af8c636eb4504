package app.ads.view

import app.forms2.DateQuestion
import app.offers.OffersFragment
import app.offers.OffersState
import app.offers.OffersStore
import app.tracking4.TrackingManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.zennezo.ui.feeding.FloatingActionsController
import com.zennezo.ui.fragment.PregnancySummaryFragment

/**
 * One function object whose behaviour depends on kind. 0 names a commerce tab, 1 handles a tracker
 * button click, and any other value refreshes one offer after a custom field changes. target and
 * the arguments must match the kind, or the casts throw.
 */
class CommerceCallback(@JvmField val target: Any, @JvmField val kind: Int) : (Any?, Any?) -> Any {

    override fun invoke(p1: Any?, p2: Any?): Any {
        when (kind) {
            0 -> {
                val tab: TabLayout.Tab = p1 as TabLayout.Tab
                val position: Int = p2 as Int
                val holder: CommerceTabsViewHolder = target as CommerceTabsViewHolder
                // The tab position indexes the adapter's items directly, so tabs must be built
                // from that same list.
                val tabInfo = holder.adapter.items[position] as TabInfo
                tab.text = tabInfo.tabTitle
                return Unit
            }
            1 -> {
                val controller: FloatingActionsController = p1 as FloatingActionsController
                val fab = p2 as FloatingActionButton
                val psf = target as PregnancySummaryFragment
                if (TrackingManager.isMissingOrInactive(psf.trackingSession)) {
                    // The state before the toggle decides whether the click is reported as opening
                    // or closing the menu.
                    val open: Boolean = controller.mainFab.isActivated
                    val tracker = psf.getTrackingManager()
                    val params = TrackingManager.buildLinkClickParams(
                        "1e384f54acc440478bebd74ff24d92d4",
                        if (open) "close_menu" else "open_menu",
                        "n/a",
                        "native",
                        "tracker_fab"
                    )
                    val sourceContext = TrackingManager.buildSourceContextParams(psf.getAction2())
                    params["Link_click_subtype"] = "link_click_simple"
                    tracker.sendSnowplowEvent("snowplow_link_click", params, sourceContext)
                }
                // This kind returns false; the other kinds return Unit.
                return false
            }
            else -> {
                val offerId = p1 as String
                val customField: DateQuestion = p2 as DateQuestion
                val fragment: OffersFragment = target as OffersFragment
                val adapter = fragment.offersAdapter ?: return Unit
                val offerPosition = adapter.indexOfOffer(offerId)
                // Offers no longer in the adapter are ignored.
                if (offerPosition == -1) {
                    return Unit
                }
                val state: OffersState = fragment.getViewModel().offersState
                val metrics = (state.store as OffersStore).getOrCreateMetrics(offerId)
                metrics.customFieldUpdated = true
                // The field is passed as a payload, so the holder can apply a partial update.
                adapter.notifyItemChanged(offerPosition, customField)
                return Unit
            }
        }
    }
}
