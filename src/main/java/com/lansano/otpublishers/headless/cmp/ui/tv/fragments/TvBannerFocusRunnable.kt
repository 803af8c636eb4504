/*
 * Posts banner focus work for a TV consent banner. It is created with a BannerFragment and a kind
 * code, and `run` switches on that code. Kind 0 measures the banner text to decide whether the
 * content needs scrolling. It then wires D-pad focus links between the close controls, the QR code
 * layout, the favourite container and the action buttons. Finally it sets how focusable the scroll
 * view and inner text views are. Any other kind moves focus to the fragment's first detail item
 * and announces it.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.util.Log
import android.view.View
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.R

/**
 * `kind` selects the branch in `run`: 0 configures banner focus, and every other value requests
 * focus on the first detail item.
 */
class TvBannerFocusRunnable(val fragment: BannerFragment, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = fragment
                // The text heights are scaled by the user's font scale. For example, heights
                // summing to 400 with fontScale 1.3 give 520; against a 500-high scroll view,
                // focusEnabled becomes true.
                val font = fragment.resources.configuration.fontScale
                val requiredScrollingHeight = arrayListOf(
                    fragment.tvBannerDesc.measuredHeight,
                    fragment.tvBannerTitle.measuredHeight,
                    fragment.iabDesc.measuredHeight,
                    fragment.iabTitle.measuredHeight,
                    fragment.bannerDescriptionTextAfterDesc.measuredHeight,
                    fragment.bannerDescriptionTextAfterDPD.measuredHeight,
                    fragment.bannerDescriptionTextAfterTitle.measuredHeight
                ).sumOf { it.toDouble() } * font

                // focusEnabled is true only when the scaled text height exceeds the scroll view
                // height. The decisions below about scrolling focus read this flag.
                fragment.focusEnabled =
                    requiredScrollingHeight > fragment.nestedScrollView.height


                // All focus linking in this block needs a non-null host context. When it is null,
                // only the scroll-view focusability logic after the block runs.
                fragment.hostContext?.let { host ->
                    val isHrefPresent = fragment.uiProperties?.tvBannerDesc
                        ?.description
                        ?.contains("href") ?: false

                    val isAccHelperEnabled =
                        fragment.accessibilityHelper?.getEnabledAccessibilityManager(host) != null

                    // The favourite container counts as reachable when the text scrolls, has a
                    // link, or an accessibility manager is enabled. Several links below target
                    // fav_cont_layout only under this condition.
                    val isFavButtonVisible =
                        fragment.focusEnabled || isHrefPresent || isAccHelperEnabled

                    // Together with the next check, this applies only when no accessibility
                    // manager is enabled. Close controls point left to the favourite container
                    // when there is content to focus, and otherwise point left to themselves so
                    // left presses stay put.
                    if (fragment.accessibilityHelper!!
                            .getEnabledAccessibilityManager(host) == null
                    ) {
                        if (fragment.focusEnabled || isHrefPresent) {
                            fragment.btnCloseText.nextFocusLeftId = R.id.fav_cont_layout;
                            fragment.bannerClose.nextFocusLeftId =
                                R.id.fav_cont_layout
                        }
                    }
                    if (fragment.accessibilityHelper!!.getEnabledAccessibilityManager(
                            host
                        ) == null
                    ) {
                        if (!fragment.focusEnabled && !isHrefPresent) {
                            fragment.btnCloseText.nextFocusLeftId = fragment.btnCloseText.id
                            fragment.bannerClose.nextFocusLeftId = fragment.bannerClose.id
                        }
                    }
                    // With accessibility enabled, the close controls send left to the container
                    // with id ot_ch_container and keep up-presses on themselves. This overrides
                    // the left targets set just above.
                    if (isAccHelperEnabled) {
                        fragment.btnCloseText.nextFocusLeftId = R.id.ot_ch_container;
                        fragment.bannerClose.nextFocusLeftId = R.id.ot_ch_container;
                        fragment.btnCloseText.nextFocusUpId = fragment.btnCloseText.id;
                        fragment.bannerClose.nextFocusUpId = fragment.bannerClose.id;
                    }

                    // With accessibility enabled and a QR code showing, right presses stay on the
                    // QR layout. Left presses go to the favourite container when it is reachable.
                    if (isAccHelperEnabled && fragment.isQrCodeVisible) {
                        if (isFavButtonVisible)
                            fragment.qrCodeLyt.nextFocusLeftId = R.id.fav_cont_layout;

                        fragment.qrCodeLyt.nextFocusRightId = fragment.qrCodeLyt.id;
                    }

                    if (isAccHelperEnabled && isFavButtonVisible) {
                        fragment.tvBannerTitle.nextFocusForwardId =
                            R.id.fav_cont_layout;
                        fragment.tvBannerTitle.nextFocusDownId = R.id.fav_cont_layout;
                    }

                    if (fragment.isBottomButtonLayout) {
                        // Each linkButtonFocusVertical call's return value is passed as the second
                        // argument of the next call, in the order accept, reject, manage
                        // preferences, vendor list. The first call gets false.
                        BannerFragment.linkButtonFocusVertical(fragment.btnAcceptTV, false).apply {
                            BannerFragment.linkButtonFocusVertical(fragment.btnRejectTV, this).apply {
                                BannerFragment.linkButtonFocusVertical(
                                    fragment.btnManagePrefTV,
                                    this
                                ).apply {
                                    BannerFragment.linkButtonFocusVertical(
                                        fragment.btnVendorListLinkTV,
                                        this
                                    )
                                }
                            }
                        }

                        // Only the first visible button in the order vendor list, manage
                        // preferences, reject, accept gets a right link to itself. This stops
                        // right presses at the last visible button in the column.
                        fragment.btnVendorListLinkTV.apply {
                            if (visibility == View.VISIBLE) {
                                nextFocusRightId = id
                            } else if (fragment.btnManagePrefTV.visibility == View.VISIBLE) {
                                fragment.btnManagePrefTV.nextFocusRightId = fragment.btnManagePrefTV.id
                            } else if (fragment.btnRejectTV.visibility == View.VISIBLE) {
                                fragment.btnRejectTV.nextFocusRightId = fragment.btnRejectTV.id
                            } else if (fragment.btnAcceptTV.visibility == View.VISIBLE) {
                                fragment.btnAcceptTV.nextFocusRightId = fragment.btnAcceptTV.id
                            }
                        }

                        // Without a QR code, down and forward from the close controls lead to the
                        // favourite container when it is reachable. Otherwise they lead to the
                        // accept button. In the accessibility case with a QR code showing, none of
                        // these links are set here.
                        if (isFavButtonVisible && !fragment.isQrCodeVisible) {
                            fragment.closeIconText.nextFocusDownId = R.id.fav_cont_layout;
                            fragment.btnCloseText.nextFocusDownId = R.id.fav_cont_layout;
                            fragment.bannerClose.nextFocusDownId = R.id.fav_cont_layout;
                            fragment.btnCloseText.nextFocusForwardId = R.id.fav_cont_layout;
                            fragment.bannerClose.nextFocusForwardId =
                                R.id.fav_cont_layout;
                            fragment.closeIconText.nextFocusForwardId =
                                R.id.fav_cont_layout;
                        } else {
                            if (fragment.accessibilityHelper!!.getEnabledAccessibilityManager(
                                    host
                                ) == null
                            ) {
                                fragment.btnCloseText.nextFocusDownId = R.id.btn_accept;
                                fragment.bannerClose.nextFocusDownId = R.id.btn_accept;
                                fragment.btnCloseText.nextFocusForwardId = R.id.btn_accept;
                                fragment.bannerClose.nextFocusForwardId = R.id.btn_accept;
                            } else if (isAccHelperEnabled && !fragment.isQrCodeVisible) {
                                fragment.closeIconText.nextFocusDownId = R.id.btn_accept;
                                fragment.btnCloseText.nextFocusDownId = R.id.btn_accept;
                                fragment.bannerClose.nextFocusDownId = R.id.btn_accept;
                                fragment.btnCloseText.nextFocusForwardId = R.id.btn_accept;
                                fragment.bannerClose.nextFocusForwardId = R.id.btn_accept;
                                fragment.closeIconText.nextFocusForwardId = R.id.btn_accept;
                            }
                        }

                        // In bottom layout with accessibility and a QR code, down from the QR
                        // layout goes to the accept button.
                        if (isAccHelperEnabled && fragment.isQrCodeVisible) {
                            fragment.qrCodeLyt.nextFocusDownId = R.id.btn_accept;

                        }
                    } else {
                        // accept -> reject -> manage pref -> vendor list link

                        val acceptButton = BannerFragment.linkButtonFocus(
                            fragment.btnAcceptTV, fragment.btnAcceptTV, isFavButtonVisible
                        )
                        // In the side layout, each button is linked with the view returned for the
                        // previous one. The first call passes the accept button as its own
                        // predecessor. The final returned view is the last link in the chain.
                        val rejectButton = BannerFragment.linkButtonFocus(
                            fragment.btnRejectTV, acceptButton, isFavButtonVisible
                        )

                        val managePrefBtn = BannerFragment.linkButtonFocus(
                            fragment.btnManagePrefTV, rejectButton, isFavButtonVisible
                        )

                        val btnPartnerListRight = BannerFragment.linkButtonFocus(
                            fragment.btnVendorListLinkTV, managePrefBtn, isFavButtonVisible
                        )

                        // The down and forward links of the last button point to itself, ending
                        // the chain. The exception is a visible QR code with accessibility
                        // enabled, where the QR layout's down link points to itself instead.
                        if (fragment.isQrCodeVisible) {
                            if (fragment.accessibilityHelper!!.getEnabledAccessibilityManager(host) != null) {
                                fragment.qrCodeLyt.nextFocusDownId = fragment.qrCodeLyt.id
                            } else {
                                btnPartnerListRight.nextFocusForwardId =
                                    btnPartnerListRight.id
                                btnPartnerListRight.nextFocusDownId = btnPartnerListRight.id
                            }
                        } else {
                            btnPartnerListRight.nextFocusForwardId =
                                btnPartnerListRight.id
                            btnPartnerListRight.nextFocusDownId = btnPartnerListRight.id
                        }
                    }
                }




                // focusLocked is computed even without a host context. It is true when the close
                // button's visibility or its focusable property's visibility equals 0, or when
                // isBG parses as "true". A null close button yields false.
                val closeButton = fragment.uiProperties?.closeButton
                fragment.focusLocked = closeButton?.visibility == 0 ||
                        closeButton?.focusableButtonProperty?.visibility == 0 ||
                        java.lang.Boolean.parseBoolean(closeButton?.focusableButtonProperty?.isBG)


                val isHrefPresent = fragment.uiProperties?.tvBannerDesc
                    ?.description
                    ?.contains("href") ?: false

                // This is recomputed here because the earlier values exist only inside the
                // host-context block. A null host context makes it false.
                val isAccHelperEnabled = fragment.hostContext?.let { host ->
                    fragment.accessibilityHelper?.getEnabledAccessibilityManager(host)
                } != null

                // When nothing needs focus, the scroll view is made unfocusable so focus goes to
                // the buttons. If focusLocked is true but no text scrolls, no link exists and
                // accessibility is off, neither branch runs and the scroll view's focusability is
                // left unchanged.
                if (!fragment.focusLocked && !fragment.focusEnabled && !isHrefPresent) {
                    OTLogger.c(
                        Log.DEBUG,
                        "OTTVBanner",
                        "Banner content is not scrollable, setting focus to button layout ${fragment.focusLocked}"
                    )

                    fragment.nestedScrollView.isFocusable = false
                    fragment.nestedScrollView.isFocusableInTouchMode = false
                } else if (fragment.focusEnabled || isHrefPresent || isAccHelperEnabled) {
                    fragment.nestedScrollView.isFocusable = true
                    fragment.nestedScrollView.isFocusableInTouchMode = true

                    // The loop walks focusableViews from last to first. Each non-null entry
                    // becomes focusable and gets a BannerFocusListener of kind 3; null entries are
                    // skipped.
                    var innerTextIndex = fragment.focusableViews.size
                    while (innerTextIndex >= 1) {
                        fragment.focusableViews[innerTextIndex - 1]?.isFocusable = true
                        fragment.focusableViews[innerTextIndex - 1]?.isFocusableInTouchMode = true
                        fragment.focusableViews[innerTextIndex - 1]?.onFocusChangeListener =
                            BannerFocusListener(fragment, 3)
                        innerTextIndex--
                    }
                }
            }

            1 -> {
                val fragment = fragment
                // Focus is requested before the event is sent, so the event reports the item that
                // now holds focus.
                fragment.firstFocusedDetailViewItem.requestFocus()
                // Event type 8 is AccessibilityEvent.TYPE_VIEW_FOCUSED, which lets screen readers
                // announce the newly focused item.
                fragment.firstFocusedDetailViewItem.sendAccessibilityEvent(8)
            }

            else -> {
                val fragment = fragment

                // This does the same as kind 1, so any kind other than 0 or 1 behaves like kind 1.
                fragment.firstFocusedDetailViewItem.requestFocus()
                fragment.firstFocusedDetailViewItem.sendAccessibilityEvent(8)
            }
        }
    }


}
