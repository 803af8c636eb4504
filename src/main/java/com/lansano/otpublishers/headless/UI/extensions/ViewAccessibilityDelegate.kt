package com.lansano.otpublishers.headless.UI.extensions

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat as g_2
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat as i_2

import android.view.View
import android.view.accessibility.AccessibilityEvent

import com.zennezo.ui.view.CheckedImageView

/**
 * Accessibility delegate with several behaviours chosen by [mode]:
 * modes 0 and 1 add a click action labelled with [target] as a String,
 * mode 2 reports the checked state of [target] as a [CheckedImageView].
 */
class ViewAccessibilityDelegate(val target: Any?, val mode: Int) :
    androidx.core.view.AccessibilityDelegateCompat() {

    /**
     * Only mode 2 adds to the event, and it requires target to be a CheckedImageView; every other
     * mode leaves the default event unchanged.
     */
    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
        when (mode) {
            2 -> {
                super.onInitializeAccessibilityEvent(host, event)
                event.isChecked = (target as CheckedImageView).checked
            }
            else -> super.onInitializeAccessibilityEvent(host, event)
        }
    }

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: i_2
    ) {
        // Modes 0 and 1 need a String target; every other mode, not just 2, casts target to
        // CheckedImageView.
        when (mode) {
            0, 1 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // 16 is the click action id
                info.addAction(g_2(16, target as String))
            }
            else -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.isCheckable = true
                info.isChecked = (target as CheckedImageView).checked
            }
        }
    }
}
