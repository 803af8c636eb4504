/*
 * Runs a delayed UI step on ConsentDetailFragment, chosen by mode. Mode 0 makes headerView
 * important for accessibility. Any other mode moves focus to the row at lastFocusedPosition.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.view.View
import android.view.accessibility.AccessibilityEvent

/**
 * @param fragment Pointer to [ConsentDetailFragment] parent class to access its members
 */
class TvFocusRunnable(
    val fragment: ConsentDetailFragment, val mode: Int
) : Runnable {

    override fun run() {
        with(fragment) {
            when (mode) {
                0 -> {
                    headerView!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                }

                else -> {
                    val viewHolder =
                        recyclerView!!.layoutManager!!.findViewByPosition(lastFocusedPosition)
                    // findViewByPosition returns null when that row is not laid out, and focus is
                    // then left unchanged.
                    if (viewHolder != null) {
                        viewHolder.requestFocus()
                        viewHolder.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    }
                }
            }
        }
    }
}
