/*
 * Stores a ready popup on the fragment and schedules a delayed send through its lifecycleHelper,
 * and both kind values take the same path.
 */
package com.zennezo.ui.feeding

class PopupReadyListener constructor(
    @JvmField val fragment: FeedingHistoryTimelineFragment,
    @JvmField val kind: Int
) : SelectionListener {

    override fun onChanged(popup: AnchoredPopupWindow) {
        when (kind) {
            0 -> {
                // lifecycleHelper may be null, and then the popup is stored but nothing is
                // scheduled.
                fragment.tooltipPopup = popup
                fragment.lifecycleHelper?.sendWithBundleDelayed(
                    null,
                    0,
                    5000L
                )
            }

            else -> {
                fragment.tooltipPopup = popup
                fragment.lifecycleHelper?.sendWithBundleDelayed(
                    null,
                    0,
                    5000L
                )
            }
        }
    }
}
