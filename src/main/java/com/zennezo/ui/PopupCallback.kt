/*
 * Stores a tooltip popup on the screen that showed it, then asks that screen's helper to send a
 * delayed message. Each branch casts any to one fixed screen type, writes popup into that screen's
 * popup field, and makes one call on the screen's handler or helper. The numbers differ per
 * branch: code 0 after 5000 ms for the activity, code 1 with 10000 for the bottle and pump
 * screens, code 0 with 5000 for history, and code 2 with 10000 for journal symptoms.
 */
package com.zennezo.ui

import com.zennezo.ui.feeding.AnchoredPopupWindow
import com.zennezo.ui.feeding.BottleFeedingFragment
import com.zennezo.ui.feeding.FeedingHistoryFragment
import com.zennezo.ui.feeding.JournalSymptomsFragment
import com.zennezo.ui.feeding.PumpFragment

/**
 * Takes the tooltip popup once it is shown (BootstrapHelper.showTooltip). type picks the target: 0
 * MainActivity, 1, 2 and 5 the matching fragment, and any other value PumpFragment; a mismatched any
 * throws ClassCastException.
 */
class PopupCallback(
    val any: Any,
    val type: Int
) {
    /**
     * The popup is stored as given, including null, and replaces any reference the screen held
     * before; the delayed call is made either way.
     */
    fun onChanged(popup: AnchoredPopupWindow?) {
        if (type == 0) {
            val activity: MainActivity = any as MainActivity
            activity.popupWindow = popup
            val phase: Int = 0
            val mainActivity: MainActivity = activity
            // Builds message code 0 (phase) with no payload and sends it after 5000 ms; the !!
            // throws NullPointerException if refreshTask has not been set.
            mainActivity.refreshTask!!.sendMessageDelayed(
                mainActivity.refreshTask!!.obtainMessage(
                    phase,
                    null
                ), 5000L
            )
        } else if (type == 1) {
            val fragment: BottleFeedingFragment = any as BottleFeedingFragment
            fragment.tooltipPopup = popup
            // The !! makes a missing helper throw here rather than silently skip the delayed call.
            fragment.resultHelper!!.sendWithBundleDelayed(
                null,
                1, 10000
            )
        } else if (type == 2) {
            val fragment: FeedingHistoryFragment = any as FeedingHistoryFragment
            fragment.popupWindow = popup
            val historyHelper = fragment.refreshHelper
            // Unlike the bottle and pump branches, a null refreshHelper just skips scheduling, so
            // a tooltip can be stored with no follow-up call.
            if (historyHelper != null) {
                historyHelper.sendWithBundleDelayed(
                    null,
                    0,
                    5000
                )
            }
        } else if (type == 5) {
            val fragment: JournalSymptomsFragment = any as JournalSymptomsFragment
            fragment.popupWindow = popup
            // resultHelper is read without a null check here, so this screen's helper must already
            // exist when the popup is delivered.
            fragment.resultHelper.sendWithBundleDelayed(
                null,
                2,
                10000
            )
        } else {
            // Every type other than 0, 1, 2 and 5 lands here, so a wrong type with a non-pump
            // object throws ClassCastException.
            val fragment: PumpFragment = any as PumpFragment
            fragment.tooltipWindow = popup
            fragment.resultHelper!!.sendWithBundleDelayed(
                null,
                1, 10000
            )
        }
    }
}
