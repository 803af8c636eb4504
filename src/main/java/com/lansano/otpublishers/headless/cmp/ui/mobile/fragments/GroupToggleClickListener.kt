/*
 * Handles clicks on a fragment's group toggles, with kind choosing which toggle's state is read.
 * The consent branches pass groupId and the toggle's checked state to z1 and then y1. The
 * legitimate-interest branches update e0, log an event and call w1. Everything runs inside
 * with(fragment), so groupId and the toggles are the fragment's own members.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import com.lansano.otpublishers.headless.Internal.Helper.b_2
import app.breastfeeding.ConsentLogEvent
import org.json.JSONException
import app.ad.webbridge.CommonUtils

/**
 * kind is fixed at construction and picks the branch: 0 to 4 map to specific toggles, and any
 * other value, negative included, takes the last branch.
 */
class GroupToggleClickListener(val fragment: g_2, val kind: Int) : android.view.View.OnClickListener {

    override fun onClick(view: android.view.View) {
        when (kind) {
            0 -> {
                // parentGroupConsentToggle
                with(fragment) {
                    try {
                        // The toggle is passed along with groupId and its checked state, which on
                        // a click already reflects the newly set value.
                        z1(groupId, parentGroupConsentToggle.isChecked, parentGroupConsentToggle)

                        val purposeId = groupId
                        val groupObj = B0

                        // y1 runs only when B0 exists and holds a non-empty firstPartyCookies
                        // array, so a null B0 or a missing key skips it without error.
                        groupObj?.optJSONArray("firstPartyCookies")?.let {
                            if (it.length() > 0) {
                                y1(purposeId, parentGroupConsentToggle.isChecked)
                            }
                        }

                        // The consent branches pass false to D1, while the legitimate-interest
                        // branch passes true.
                        D1(parentGroupConsentToggle, false)
                    } catch (e: JSONException) {
                        b_2.w("Error in setting subgroup consent parent for parentGroupConsentToggle ", e.message, "OneTrust")
                    }
                }
            }
            1 -> {
                // parentGroupConsentToggleNonIab
                with(fragment) {
                    try {
                        z1(groupId, parentGroupConsentToggleNonIab.isChecked, parentGroupConsentToggleNonIab)

                        val purposeId = groupId
                        val groupObj = B0

                        groupObj?.optJSONArray("firstPartyCookies")?.let {
                            if (it.length() > 0) {
                                y1(purposeId, parentGroupConsentToggleNonIab.isChecked)
                            }
                        }

                        D1(parentGroupConsentToggleNonIab, false)
                    } catch (e: JSONException) {
                        b_2.w("Error in setting subgroup consent parent for parentGroupConsentToggleNonIab ", e.message, "OneTrust")
                    }
                }
            }
            2 -> {
                // parentGroupLegitIntToggle
                with(fragment) {
                    try {
                        val purposeId = groupId
                        val isChecked = parentGroupLegitIntToggle.isChecked
                        // If e0 is null the purpose update is skipped, but the event and UI steps
                        // below still run.
                        e0?.updatePurposeLegitInterest(purposeId, isChecked)
                        // Report the legitimate-interest change as an event
                        val event = ConsentLogEvent(11, 2)
                        event.groupId = purposeId
                        // Unchecking a toggle logs status 0 for that group, and checking it logs
                        // 1.
                        event.status = if (isChecked) 1 else 0
                        // The send depends on C0 being non-null, while w0 is the value handed to
                        // sendEvent.
                        if (C0 != null) {
                            CommonUtils.sendEvent(event, w0)
                        }
                        w1(parentGroupLegitIntToggle, isChecked)
                        D1(parentGroupLegitIntToggle, true)
                    } catch (e: JSONException) {
                        b_2.w("Error in setting subgroup consent parent for parentGroupLegitIntToggle ", e.message, "OneTrust")
                    }
                }
            }
            3 -> {
                // groupConsentToggle
                with(fragment) {
                    // Unlike branches 0 and 1, y1 runs here without the firstPartyCookies check,
                    // and no JSONException is caught.
                    z1(groupId, groupConsentToggle.isChecked, groupConsentToggle)
                    y1(groupId, groupConsentToggle.isChecked)
                }
            }
            4 -> {
                // groupConsentToggleNonIab
                with(fragment) {
                    z1(groupId, groupConsentToggleNonIab.isChecked, groupConsentToggleNonIab)
                    y1(groupId, groupConsentToggleNonIab.isChecked)
                }
            }
            else -> {
                // groupLegIntToggle
                with(fragment) {
                    val purposeId = groupId
                    val isChecked = groupLegIntToggle.isChecked
                    // This follows the same steps as branch 2, but without the try/catch and
                    // without the final D1 call.
                    e0?.updatePurposeLegitInterest(purposeId, isChecked)
                    // Report the legitimate-interest change as an event
                    val event = ConsentLogEvent(11, 2)
                    event.groupId = purposeId
                    event.status = if (isChecked) 1 else 0
                    if (C0 != null) {
                        CommonUtils.sendEvent(event, w0)
                    }
                    w1(groupLegIntToggle, isChecked)
                }
            }
        }
    }
}
