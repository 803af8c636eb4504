/*
 * Makes a TV consent view present itself to accessibility services as a checkable check box and
 * handles its click action. The node info mirrors the checked state of the consent box or the off
 * box held by TvConsentFragment. Clicks are handled only when the fragment has a context and
 * accessibility is enabled. In single-toggle mode a click flips a box; otherwise the on and off
 * boxes act as a pair, where a click selects its own side and clears the other.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import app.ad.webbridge.AppHelper

// Variant 0 announces the consent check box, any other variant the "off" check box.
class CheckBoxAccessibilityDelegate(val owner: TvConsentFragment, val variant: Int) : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfo) {
        when (variant) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(view, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
                info.isCheckable = true
                info.className = "android.widget.CheckBox"
                // Read each time the node is built, so the announced state follows the box.
                info.isChecked = owner.consentCheckBox.isChecked
            }
            else -> {
                super.onInitializeAccessibilityNodeInfo(view, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
                info.className = "android.widget.CheckBox"
                info.isCheckable = true
                info.isChecked = owner.offCheckBox.isChecked
            }
        }
    }

    override fun performAccessibilityAction(v: View, action: Int, arguments: Bundle?): Boolean {
        when (variant) {
            0 -> {
                val context = owner.fragmentContext
                // Returning true marks the click as consumed; any other action, a missing context
                // or disabled accessibility falls back to the default handling.
                return if (context != null && AppHelper.isAccessibilityEnabled(context) && action == AccessibilityNodeInfo.ACTION_CLICK) {
                    if (owner.isSingleToggle) {
                        // The new state is the inverse of the current one: an unchecked box
                        // becomes checked and true is reported.
                        val isChecked = !owner.consentCheckBox.isChecked
                        owner.consentCheckBox.isChecked = isChecked
                        owner.updateConsentState(isChecked)
                    } else if (!owner.onCheckBox.isChecked) {
                        owner.updateConsentState(true)
                        owner.onCheckBox.isChecked = true
                        owner.offCheckBox.isChecked = false
                    }
                    true
                } else super.performAccessibilityAction(v, action, arguments)
            }
            else -> {
                val context = owner.fragmentContext
                return if (context != null && AppHelper.isAccessibilityEnabled(context) && action == AccessibilityNodeInfo.ACTION_CLICK) {
                    if (owner.isSingleToggle) {
                        owner.offCheckBox.isChecked = !owner.offCheckBox.isChecked
                    } else if (!owner.offCheckBox.isChecked) {
                        owner.updateConsentState(false)
                        owner.onCheckBox.isChecked = false
                        owner.offCheckBox.isChecked = true
                    }
                    true
                } else super.performAccessibilityAction(v, action, arguments)
            }
        }
    }
}
