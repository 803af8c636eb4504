/*
 * Forwards accessibility events from views of TVPCDetailFragment to that fragment, with kind
 * choosing the behaviour. Kind 0 presents the host as a checkable CheckBox that mirrors
 * legIntCheckBox and toggles it on click. Kinds 1 and 2 and any other value turn a click into
 * openGroupDetails, openVendorList or openSdkList. Every action other than ACTION_CLICK falls back
 * to the default View handling, and so does a kind 0 click while accessibility is reported off.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import app.ad.webbridge.AppHelper

// kind selects which click action of the detail fragment this delegate forwards
class CheckBoxAccessibilityDelegate2(private val owner: TVPCDetailFragment, private val kind: Int) :
    View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        when (kind) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
                info.isCheckable = true
                info.className = "android.widget.CheckBox"
                // The checked state is copied only when AppHelper.isAccessibilityEnabled returns
                // true. Otherwise the node keeps the value set by the default initialisation.
                // appContext and legIntCheckBox must be non-null here, or the !! throws.
                if (AppHelper.isAccessibilityEnabled(owner.appContext!!))
                    info.isChecked = owner.legIntCheckBox!!.isChecked
            }
            else -> super.onInitializeAccessibilityNodeInfo(host, info)
        }
    }

    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        return when (kind) {
            0 -> {
                // Returning true marks the click as handled, so the default handling in super is
                // not run for it.
                if (AppHelper.isAccessibilityEnabled(owner.appContext!!) &&
                    action == AccessibilityNodeInfo.ACTION_CLICK) {
                    owner.toggleLegIntSelection()
                    true
                } else {
                    super.performAccessibilityAction(host, action, args)
                }
            }

            1 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                owner.openGroupDetails()
                true
            } else {
                super.performAccessibilityAction(host, action, args)
            }

            2 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                owner.openVendorList()
                true
            } else {
                super.performAccessibilityAction(host, action, args)
            }

            else -> {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    owner.openSdkList()
                    true
                } else {
                    super.performAccessibilityAction(host, action, args)
                }
            }
        }
    }
}
