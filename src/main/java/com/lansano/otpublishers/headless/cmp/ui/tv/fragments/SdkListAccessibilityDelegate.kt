/*
 * Routes accessibility actions on the TV SDK list screen to the fragment, choosing the behaviour
 * by an integer mode fixed at construction. Node info setup advertises a click action only for
 * modes 6 and 10. On a click, modes 0–9 call an alphabet filter, back, a consent action or event
 * tracking, then return true to skip default handling. Other modes dismiss the fragment and still
 * fall through to the default handler.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.UI.TVUI.datautils.TvDataManager
import tvevents.TvEventTracker

// The mode selects which view of the SDK list this delegate serves.
class SdkListAccessibilityDelegate(
    val fragment: TvSdkListFragment,
    val mode: Int,
) : View.AccessibilityDelegate() {

    /**
     * Both branches add ACTION_CLICK after the default setup. Every other mode keeps the default
     * node info unchanged.
     */
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        when (mode) {
            6 -> { // sdkListClose
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
            10 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
            }
            else -> super.onInitializeAccessibilityNodeInfo(host, info)
        }
    }

    /**
     * In modes 0–9 only a click returns early. Any other action falls through to the super call at
     * the end.
     */
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
        when (mode) {
            // Each filter call pairs a range key with the fragment's matching field; for example,
            // mode 0 passes "S_Z" with filterAlphabetSZ.
            0 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                fragment.applyAlphabetFilter("S_Z", fragment.filterAlphabetSZ); return true
            }
            1 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                fragment.onBackClicked(); return true
            }
            // Modes 2–4 pass the codes 41, 42 and 43 with a label string to handleSdkListAction.
            2 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                fragment.handleSdkListAction(41, "SDKList - Allow All"); return true
            }
            3 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                fragment.handleSdkListAction(42, "SDKList - Reject All"); return true
            }
            4 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                fragment.handleSdkListAction(43, "SDKList - Confirm"); return true
            }
            // Modes 5 and 6 only record an event using the fragment's response and theme data plus
            // the current consent data.
            5 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                TvEventTracker.trackEvent(
                    fragment.activity, fragment.responseData, fragment.themeData,
                    "SDK_LIST_CONTINUE_WITHOUT_ACCEPTING",
                    TvDataManager.consentData()
                ); return true
            }
            6 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                TvEventTracker.trackEvent(
                    fragment.activity, fragment.responseData, fragment.themeData,
                    "SDK_LIST_CLOSE",
                    TvDataManager.consentData()
                ); return true
            }
            7 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                fragment.applyAlphabetFilter("A_F", fragment.filterAlphabetAF); return true
            }
            8 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                fragment.applyAlphabetFilter("G_L", fragment.filterAlphabetGL); return true
            }
            9 -> if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                fragment.applyAlphabetFilter("M_R", fragment.filterAlphabetMR); return true
            }
            else -> {
                // The click dismisses the fragment without returning, so the default handler still
                // runs and supplies the result.
                if (action == AccessibilityNodeInfo.ACTION_CLICK) fragment.dismiss()
            }
        }
        return super.performAccessibilityAction(host, action, args)
    }
}
