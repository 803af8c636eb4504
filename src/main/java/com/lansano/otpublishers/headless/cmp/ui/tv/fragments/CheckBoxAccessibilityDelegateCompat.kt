/*
 * Describes three toggle views of TVPCDetailFragment to accessibility services as checkable
 * CheckBoxes. Kind 0 reads its checked state from consentCheckBox, kind 1 from consentOnRadio and
 * any other kind from consentOffRadio.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

// kind selects which toggle of the detail fragment is announced as a checkbox
class CheckBoxAccessibilityDelegateCompat(private val owner: TVPCDetailFragment, private val kind: Int) :
    AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        when (kind) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.isCheckable = true
                // The state is read each time the node is built, so it follows the view's current
                // checked value. The referenced view must be non-null, or the !! throws.
                info.isChecked = owner.consentCheckBox!!.isChecked
                info.className = "android.widget.CheckBox"
            }
            1 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.isCheckable = true
                info.isChecked = owner.consentOnRadio!!.isChecked
                info.className = "android.widget.CheckBox"
            }
            else -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.isCheckable = true
                info.isChecked = owner.consentOffRadio!!.isChecked
                info.className = "android.widget.CheckBox"
            }
        }
    }
}
