/*
 * Sends focus on the TV SDK list fragment back to where it last was. The selector chosen at
 * construction decides the target: the last list row, the consent fragment's last focused item, or
 * the button of the active alphabet filter. Each branch acts only when focus is gained, and moves
 * to list rows and filter buttons are posted with a delay.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.widget.Button
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.TVUI.fragments.ButtonFocusTask

class TvFocusForwarder(
    val fragment: TvSdkListFragment,
    val selector: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (selector) {
            0 -> {
                if (hasFocus) {
                    OTLogger.log(3, "TV_PC_CONTENT", "Forwarding focus to last RV item, called from details and subgroup list items.")
                    // Scrolling first and focusing 500 ms later gives the list time to lay out the
                    // row at lastFocusedIndex before SdkListFocusRunnable runs.
                    fragment.sdkList.scrollToPosition(fragment.lastFocusedIndex)
                    fragment.sdkList.postDelayed(SdkListFocusRunnable(fragment, 1), 500)
                }
            }

            1 -> {
                if (hasFocus) {
                    OTLogger.log(3, "TV_PC_CONTENT", "Forwarding focus to last focused item, called from Button section.")
                    // Selectors 1 and 2 behave the same. focusForwarded is set first, so a null
                    // consentFragment skips the forward but still leaves the flag set.
                    fragment.focusForwarded = true
                    fragment.consentFragment?.focusLastFocusedItem()
                }
            }

            2 -> {
                if (hasFocus) {
                    OTLogger.log(3, "TV_PC_CONTENT", "Forwarding focus to last focused item, called from RV item section.")
                    fragment.focusForwarded = true
                    fragment.consentFragment?.focusLastFocusedItem()
                }
            }

            else -> {
                if (hasFocus) {
                    OTLogger.log(3, "TV_PC_CONTENT", "Forwarding focus to last focused item in filter section.")
                    var filterBtn: Button? = null
                    // Only the four filter keys map to buttons; any other selectedFilter leaves
                    // filterBtn null, and nothing happens.
                    when (fragment.selectedFilter) {
                        "A_F" -> filterBtn = fragment.filterAlphabetAF
                        "G_L" -> filterBtn = fragment.filterAlphabetGL
                        "M_R" -> filterBtn = fragment.filterAlphabetMR
                        "S_Z" -> filterBtn = fragment.filterAlphabetSZ
                    }
                    if (filterBtn != null) {
                        // The button is made important for accessibility before ButtonFocusTask is
                        // posted to run 300 ms later.
                        filterBtn.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        filterBtn.postDelayed(ButtonFocusTask(filterBtn, 2), 300L)
                    }
                }
            }
        }
    }
}
