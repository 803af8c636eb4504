/*
 * Reports a view to accessibility services as a checkable CheckBox whose checked state is copied
 * from one of ConsentFragment's boxes, with actionType picking the box.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class CheckBoxAccessibilityDelegate(
    @JvmField val fragment: ConsentFragment,
    @JvmField val actionType: Int
) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)

        // Mark as checkable
        info.setCheckable(true)

        // Determine the reported checked state
        when (actionType) {
            // Types 0 and 1 report their box's own state and read false when the box is null;
            // types 2, 3 and any other value report the opposite of their box and need it
            // non-null, since !! throws otherwise.
            0 -> info.setChecked(fragment.singleConsentBox?.isChecked == true)
            1 -> info.setChecked(fragment.rejectAllBox?.isChecked == true)
            2 -> info.setChecked(!fragment.consentBox!!.isChecked)
            3 -> info.setChecked(!fragment.allowAllBox!!.isChecked)
            else -> info.setChecked(!fragment.rejectAllBox!!.isChecked)
        }

        // Announce as a checkbox
        info.setClassName("android.widget.CheckBox")
    }
}
