/*
 * Handles accessibility clicks on the controls of TvBottomSheetFragment, choosing the behavior by
 * variant. Variant 0 passes the pending items to the SDK list fragment and dismisses the sheet.
 * Variant 1 empties the adapter and the pending list and announces this, leaving the sheet open,
 * and other variants just dismiss. Only variant 2 adds a click action to its node info.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import app.ad.webbridge.AppHelper

// Variant 0 applies the pending selection, 1 clears it, any other variant only dismisses.
class DialogAccessibilityDelegate(val owner: TvBottomSheetFragment, val variant: Int) : View.AccessibilityDelegate() {
    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfo) {
        when (variant) {
            2 -> {
                super.onInitializeAccessibilityNodeInfo(view, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
            else -> super.onInitializeAccessibilityNodeInfo(view, info)
        }
    }

    override fun performAccessibilityAction(view: View, action: Int, arguments: Bundle?): Boolean {
        return when (variant) {
            0 -> {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    // A null pending list or a missing SDK list fragment skips the apply, but the
                    // sheet is dismissed anyway.
                    owner.pendingItems?.let { owner.sdkListFragment?.applySelection(it) }
                    owner.dismiss()
                    true
                } else {
                    super.performAccessibilityAction(view, action, arguments)
                }
            }
            1 -> {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    // Both the shown list and the pending selection are reset, so a later apply
                    // passes an empty list.
                    owner.adapter?.items = ArrayList()
                    owner.adapter?.notifyDataSetChanged()
                    owner.pendingItems = ArrayList()
                    // Skipped when no activity is held; a missing property yields empty
                    // announcement text.
                    owner.fragmentActivity?.let { AppHelper.announceWithDelay500(it, TvBottomSheetFragment.uiProperty?.nonSelectAllAnnouncement.orEmpty()) }
                    true
                } else {
                    super.performAccessibilityAction(view, action, arguments)
                }
            }
            else -> {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    owner.dismiss()
                    true
                } else {
                    super.performAccessibilityAction(view, action, arguments)
                }
            }
        }
    }
}
