/*
 * Reroutes remote or keyboard focus inside the TV banner fragment: one listener class serves
 * several views, and the selector fixed at construction picks the routing rule. Every branch acts
 * only when focus is gained, and each reads or writes the fragment's shared focus state, such as
 * the last focused button id, the focusRequested flag and firstFocusedDetailViewItem. Focus moves
 * happen either at once through requestFocus or later through a TvBannerFocusRunnable posted to
 * the scroll view.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import app.ad.webbridge.AppHelper
import android.view.View
import android.widget.TextView
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

class BannerFocusListener(val fragment: OTBannerTVFragment, val selector: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (selector) {
            0 -> {
                if (hasFocus) {
                    OTLogger.log(3, "OTBannerTVFragment", "Forwarding focus from Banner detail page.")
                    fragment.requestButtonFocus(fragment.lastFocusedButtonId)
                }
            }

            1 -> {
                if (hasFocus) {
                    OTLogger.log(3, "OTBannerTVFragment", "Forwarding focus to right side of banner view.")
                    // This is true only when all of these hold: the layout is bottom-button, an
                    // accessibility helper and a host activity exist, AppHelper returns a non-null
                    // accessibility manager for that activity, and the QR code is visible. A null
                    // anywhere in the chain makes it false.
                    val shouldFocusQrCode = fragment.isBottomButtonLayout
                        .takeIf { it }?.run {
                            fragment.hostActivity
                                ?.takeIf { fragment.accessibilityHelper != null }
                                ?.let { AppHelper.getEnabledAccessibilityManager(it) }
                        } != null && fragment.isQrCodeVisible()
                    if (shouldFocusQrCode) {
                        fragment.qrCodeLyt.requestFocus()
                    } else if (fragment.isBottomButtonLayout && fragment.isCloseButtonVisible()) {
                        if (fragment.btnCloseText.getVisibility() == View.VISIBLE) {
                            fragment.btnCloseText.requestFocus()
                        } else if (fragment.bannerClose
                                .getVisibility() == View.VISIBLE
                        ) {
                            fragment.bannerClose.requestFocus()
                        }
                    } else {
                        fragment.requestButtonFocus(fragment.lastFocusedButtonId)
                    }
                }
            }

            2 -> {
                if (hasFocus) {
                    OTLogger.log(3, "OTBannerTVFragment", "Moving focus from outside the button view")
                    if (fragment.isBottomButtonLayout) {
                        // Focus jumps straight to a close control only when all of these hold:
                        // focusEnabled is off, the banner text has no href, and there is either no
                        // accessibility helper or no enabled accessibility manager.
                        if (!fragment.focusEnabled &&
                            (fragment.uiProperties
                                ?.textProperty
                                ?.value as String?)
                                ?.contains("href") != true &&
                            (if (fragment.accessibilityHelper != null) {
                                AppHelper.getEnabledAccessibilityManager(fragment.hostActivity!!)
                            } else {
                                null
                            }) == null
                        ) {
                            if (fragment.bannerClose
                                    .getVisibility() == View.VISIBLE
                            ) {
                                fragment.bannerClose.requestFocus()
                            } else {
                                // If neither close control is visible, the branch returns without
                                // moving focus.
                                if (fragment.btnCloseText.getVisibility() == View.VISIBLE) {
                                    fragment.btnCloseText.requestFocus()
                                    return
                                }
                                return
                            }
                        } else if (fragment.focusRequested) {
                            fragment.focusRequested = false
                            fragment.nestedScrollView.requestFocus()
                        } else {
                            // Reading the lateinit property fails fast if it was never set.
                            fragment.firstFocusedDetailViewItem
                            val bannerView = fragment.nestedScrollView
                            // The runnable gets 2 for the bottom-button layout and 1 otherwise.
                            // Posting runs it after the current focus event has finished.
                            bannerView.post(TvBannerFocusRunnable(fragment, 2))
                        }
                    } else if (fragment.focusRequested) {
                        fragment.focusRequested = false
                        fragment.nestedScrollView.requestFocus()
                    } else {
                        // Reading the lateinit property fails fast if it was never set.
                        fragment.firstFocusedDetailViewItem
                        val bannerView2 = fragment.nestedScrollView
                        bannerView2.post(TvBannerFocusRunnable(fragment, 1))
                    }
                }
            }

            else -> {
                if (hasFocus) {
                    // Stores the focused view for selector 2, which reads it before posting its
                    // runnable. The cast requires the view to be a TextView.
                    fragment.firstFocusedDetailViewItem = view as TextView
                }
            }
        }
    }
}
