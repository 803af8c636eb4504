package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.view.accessibility.AccessibilityEvent

// The mode selects whether the back view or the focused SDK list item is handled.
class SdkListFocusRunnable(
    val fragment: TvSdkListFragment,
    val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            // Mode 0 only makes the back view reachable for accessibility again.
            0 -> fragment.sdkListBack.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            else -> {
                // This is null when the item at focusedPosition is not laid out; focus then stays
                // unchanged.
                val view = fragment.sdkList.layoutManager?.findViewByPosition(fragment.focusedPosition)
                if (view != null) {
                    view.requestFocus()
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
            }
        }
    }
}
