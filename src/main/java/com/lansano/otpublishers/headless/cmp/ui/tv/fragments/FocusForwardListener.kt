/*
 * Focus-change listener for VendorListTvFragment. When its view gains focus, it logs a debug line
 * and moves focus to a remembered place; losing focus does nothing for any kind. Kind 0 scrolls
 * vendorList to selectedVendorIndex and focuses that row. Kinds 1 and 2 set isDetailShowing and
 * call clearFocusOnDetailsClose. Any other kind focuses the alphabet filter button that matches
 * selectedAlphabetFilter.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.util.Log
import android.view.View
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.TVUI.fragments.ButtonFocusTask

// kind selects which focus-forwarding behaviour of the vendor list this listener performs
class FocusForwardListener(private val owner: VendorListTvFragment, private val kind: Int) :
    View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                if (hasFocus) {
                    OTLogger.log(
                        Log.DEBUG,
                        "TVVendorList",
                        "Forwarding focus to last RV item, called from details and subgroup list items.");
                    val vendorList = owner.vendorList
                    // A RecyclerView only has view holders for rows that are laid out, so the list
                    // scrolls first. The 500 ms delay comes before the row lookup, and if no
                    // holder exists yet, the null check skips the focus request.
                    vendorList.scrollToPosition(owner.selectedVendorIndex)
                    vendorList.postDelayed({
                        val viewHolder = vendorList.findViewHolderForAdapterPosition(owner.selectedVendorIndex)
                        viewHolder?.itemView?.requestFocus()
                    }, 500)
                }
            }
            1 -> {
                if (hasFocus) {
                    OTLogger.log(
                        Log.DEBUG,
                        "TVVendorList",
                        "Forwarding focus to last focused item, called from Button section."
                    )
                    // The flag is set before the call, so it is already true when
                    // clearFocusOnDetailsClose runs.
                    owner.isDetailShowing = true
                    owner.clearFocusOnDetailsClose()

                }
            }
            2 -> {
                if (hasFocus) {
                    OTLogger.log(
                        Log.DEBUG,
                        "TVVendorList",
                        "Forwarding focus to last focused item, called from RV item section."
                    )
                    owner.isDetailShowing = true
                    owner.clearFocusOnDetailsClose()
                }
            }
            else -> {
                if (hasFocus) {
                    OTLogger.log(
                        Log.DEBUG,
                        "TVVendorList",
                        "Forwarding focus to last focused item in filter section."
                    )
                    // Only the keys A_F, G_L, M_R and S_Z map to a button. Any other value,
                    // including null, gives null, and nothing is focused.
                    val filterButton = when (owner.selectedAlphabetFilter) {
                        "A_F" -> owner.filterAlphabetAF
                        "G_L" -> owner.filterAlphabetGL
                        "M_R" -> owner.filterAlphabetMR
                        "S_Z" -> owner.filterAlphabetSZ
                        else -> null
                    }
                    filterButton?.let {
                        it.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        // The button is made important for accessibility first; ButtonFocusTask is
                        // then posted to run after 300 ms instead of at once.
                        it.postDelayed(ButtonFocusTask(it, 3), 300)
                    }
                }
            }
        }
    }
}
