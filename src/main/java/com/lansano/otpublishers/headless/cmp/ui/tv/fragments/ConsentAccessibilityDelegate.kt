/*
 * Routes accessibility clicks on the consent screen's controls to ConsentFragment, with an
 * actionType fixed per view choosing the behaviour. performAccessibilityAction handles only
 * ACTION_CLICK and hands every other action to the platform default. Types 0 and 1 call navigate
 * on consentDetailFragment, 2 and 3 flip or set the fragment's consent boxes and may call
 * updateConsent, 4 opens IabIllustrationFragment as a sheet, 5 calls onSubmit and any other value
 * calls onBack. Each handled click returns true, telling the service the action was performed.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

class ConsentAccessibilityDelegate(
    @JvmField val fragment: ConsentFragment,
    @JvmField val actionType: Int
) : View.AccessibilityDelegate() {

    /**
     * Every branch runs the default setup first; types 2 and 3 then add ACTION_CLICK, so services
     * list a click action for those views.
     */
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
        when (actionType) {
            2 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
            }

            3 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
            }

            else -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
            }
        }
    }

    override fun performAccessibilityAction(
        host: View,
        action: Int,
        arguments: Bundle?
    ): Boolean {
        return when (actionType) {
            0 -> {
                when (action) {
                    AccessibilityNodeInfo.ACTION_CLICK -> {
                        // Types 0 and 1 need consentDetailFragment set, as !! throws otherwise,
                        // and differ only in the value handed to navigate.
                        fragment.consentDetailFragment!!.navigate(17)
                        true
                    }

                    else -> super.performAccessibilityAction(host, action, arguments)
                }
            }

            1 -> {
                when (action) {
                    AccessibilityNodeInfo.ACTION_CLICK -> {
                        fragment.consentDetailFragment!!.navigate(18)
                        true
                    }

                    else -> super.performAccessibilityAction(host, action, arguments)
                }
            }

            2 -> {
                when (action) {
                    AccessibilityNodeInfo.ACTION_CLICK -> {
                        // With the checkbox layout shown, a click flips singleConsentBox;
                        // otherwise it works as accept-all and does nothing if allowAllBox is
                        // already checked, so repeated clicks don't call updateConsent again.
                        if (fragment.isCheckBoxVisible) {
                            // Toggle the single consent box directly.
                            val isChecked = !fragment.singleConsentBox!!.isChecked
                            fragment.singleConsentBox!!.isChecked = isChecked
                            OTLogger.log(
                                3,
                                fragment.logTag,
                                "updateStatusForConsentCheckBox: $isChecked"
                            )
                            // The box is set before updateConsent, so both hold the same value: an
                            // unchecked box becomes checked and updateConsent(true) follows.
                            fragment.updateConsent(isChecked)
                        } else if (fragment.allowAllBox!!.isChecked.not()) {
                            // Accept all if not already checked.
                            fragment.updateConsent(true)
                            // Allow-all and reject-all are kept exclusive: checking one clears the
                            // other.
                            fragment.allowAllBox!!.isChecked = true
                            fragment.rejectAllBox!!.isChecked = false
                        }
                        // The click counts as handled even when nothing changed.
                        true
                    }

                    else -> super.performAccessibilityAction(host, action, arguments)
                }
            }

            3 -> {
                when (action) {
                    AccessibilityNodeInfo.ACTION_CLICK -> {
                        if (fragment.isCheckBoxVisible) {
                            // This path only flips consentBox; it neither logs nor calls
                            // updateConsent.
                            fragment.consentBox!!.isChecked = !fragment.consentBox!!.isChecked
                        } else if (fragment.rejectAllBox!!.isChecked.not()) {
                            // Reject all if not already checked.
                            fragment.updateConsent(false)
                            fragment.allowAllBox!!.isChecked = false
                            fragment.rejectAllBox!!.isChecked = true
                        }
                        true
                    }

                    else -> super.performAccessibilityAction(host, action, arguments)
                }
            }

            4 -> {
                when (action) {
                    AccessibilityNodeInfo.ACTION_CLICK -> {
                        val childFragmentManager = fragment.childFragmentManager
                        val existingFragment =
                            childFragmentManager.findFragmentByTag("OT_IAB_ILLUSTRATION_DETAILS_TAG")
                        // A sheet is shown only when none with this tag is attached, so repeated
                        // clicks don't stack copies; the tag must match the one given to show
                        // below.
                        if (existingFragment == null || !existingFragment.isAdded) {
                            val illustrationFragment = IabIllustrationFragment()
                            illustrationFragment.cmpData = fragment.cmpData
                            val groupDetails = fragment.groupDetails
                            if (groupDetails != null) {
                                // Views are refreshed only when details were already set
                                val hadGroupDetails = illustrationFragment.groupDetails != null
                                illustrationFragment.groupDetails = groupDetails
                                if (hadGroupDetails) {
                                    illustrationFragment.populateViews()
                                }
                            }
                            illustrationFragment.show(childFragmentManager, "OT_IAB_ILLUSTRATION_DETAILS_TAG")
                        }
                        true
                    }

                    else -> super.performAccessibilityAction(host, action, arguments)
                }
            }

            5 -> {
                when (action) {
                    AccessibilityNodeInfo.ACTION_CLICK -> {
                        fragment.onSubmit()
                        true
                    }

                    else -> super.performAccessibilityAction(host, action, arguments)
                }
            }

            else -> {
                when (action) {
                    AccessibilityNodeInfo.ACTION_CLICK -> {
                        // Any actionType not matched above, including negative values, acts as
                        // back.
                        fragment.onBack()
                        true
                    }

                    else -> super.performAccessibilityAction(host, action, arguments)
                }
            }
        }
    }
}
