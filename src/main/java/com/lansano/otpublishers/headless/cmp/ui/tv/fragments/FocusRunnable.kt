/*
 * Runnable that moves accessibility focus onto consentLayout for kind 0, or onto legIntLayout for
 * any other kind. The chosen layout must be non-null when this runs, or the !! throws.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.accessibility.AccessibilityNodeInfo

// kind selects which layout receives accessibility focus
class FocusRunnable(private val owner: TVPCDetailFragment, private val kind: Int) :
    Runnable {

    override fun run() {
        when (kind) {
            0 -> owner.consentLayout!!.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
            else -> owner.legIntLayout!!.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        }
    }
}
