/*
 * Implements a consent view that is shown as a hard stop. When the device country does not match
 * the account's country of origin, the view is visible. In the US it is also visible when there is
 * no account or no state of residence. show() either starts the fragment's request directly or
 * builds an intent for HardStopConsentActivity and gives it to the fragment. The result returns
 * through handleActivityResult, which reads the same CONFIG and CONTROLLER_STATE keys and forwards
 * them to onConsentResult. Instances come from create(), which supplies the link handler and the
 * decline text.
 */
package com.zennezo.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zennezo.R
import app.consent.ConsentSubmitButton
import consent.BaseConsentView
import app.consent4.ConsentConfig
import app.consent4.ConsentViewState
import app.feed.ui.LinkClickHandler
import app.helpers.AppHelpers
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.utils.CommonUtils

class HardStopConsentHandler(
    inAppConsentType: Int,
    inAppConsentView: View,
    inAppConsent: ViewGroup,
    consentButton: Button,
    consentButtonListener: View.OnClickListener?,
    description: TextView,
    linkHandler: LinkClickHandler,
    state: ConsentViewState,
    fragment: BaseCallbackFragment,
    requestCode: Int,
    resultCode: Int
) : BaseConsentView(
    inAppConsentView,
    inAppConsent,
    createConsentDataHelper(
        consentButton,
        consentButtonListener,
        state,
        inAppConsentView
    ),
    consentButton,
    consentButtonListener,
    description,
    linkHandler,
    state
) {
    /**
     * The consent view's context drives the country and locale checks.
     */
    val context = inAppConsentView.context
    val fragment: BaseCallbackFragment = fragment

    /**
     * The constructor values are kept so show() can pass the consent type in the intent, call
     * startRequest with requestCode and hand the intent on with resultCode.
     */
    val inAppConsentType = inAppConsentType
    val requestCode = requestCode
    val resultCode = resultCode
    /**
     * Without an account countryOfOrigin is null, so a non-null device code never matches and the
     * view is visible. With device "de" and origin "DE" they match ignoring case; outside the US
     * locale that hides the view.
     */
    override fun isVisible(config: ConsentConfig): Boolean {
        val currentRequest = fragment.getCurrentRequest()
        val countryOfOrigin = if (currentRequest.hasAccount()
        ) currentRequest.getCountryOfOrigin()
        else null
        if (CommonUtils.getCountryCode(context).equals(countryOfOrigin, ignoreCase = true)) {
            // Within the US locale, show only when there is no account or no state of residence.
            if (CommonUtils.isLocaleIn(context, "US")) {
                val currentRequest = fragment.getCurrentRequest()
                if (!currentRequest.hasAccount() || TextUtils.isEmpty(currentRequest.getStateOfResidence())) {
                    return true
                }
            }
            return false
        }
        return true
    }

    override fun show(config: ConsentConfig, savedState: ConsentViewState) {
        val accountPreferences = fragment.presenter.authState
        // When authState reports shouldSync false for 1, no intent is built and the fragment goes
        // straight to startRequest.
        if (!accountPreferences.shouldSync(1)) {
            fragment.startRequest(requestCode)
        } else {
            val intent = Intent(fragment.requireContext(), HardStopConsentActivity::class.java)
            // The capacity of 7 is only an initial size; the bundle grows if more extras are put
            // in.
            val extras = Bundle( /* capacity */7)
            extras.putInt("HardStopConsentActivity.MODE", 1)
            extras.putInt(
                "HardStopConsentActivity.IN_APP_CONSENT_TYPE",
                inAppConsentType
            )
            extras.putParcelable("HardStopConsentActivity.CONFIG", config)
            extras.putParcelable("HardStopConsentActivity.CONTROLLER_STATE", savedState)
            AppHelpers.putTrackableExtras(extras, fragment)
            // The state-of-residence key is written only for the United States; elsewhere it is
            // absent and the reader's default applies.
            if (CommonUtils.isUnitedStates(context)) {
                val currentRequest = fragment.getCurrentRequest()
                // Show US state of residence control when there is no account (registration)
                // or the state is not set (migration).
                val enable = (!currentRequest.hasAccount() || TextUtils.isEmpty(currentRequest.getStateOfResidence()))
                extras.putBoolean("HardStopConsentActivity.STATE_OF_RESIDENCE_ENABLED", enable)
            }
            intent.putExtras(extras)
            // The intent is handed to the fragment together with the stored resultCode, not the
            // requestCode.
            fragment.handleActivityResult(resultCode, intent)
        }
    }

    /**
     * The resultCode parameter shadows the property; here it is the activity result, and anything
     * other than RESULT_OK is ignored.
     */
    fun handleActivityResult(resultCode: Int, data: Intent) {
        if (resultCode == Activity.RESULT_OK) {
            val secondState = CommonUtils.getParcelableExtraCompat<ConsentViewState>(
                data,
                "HardStopConsentActivity.CONTROLLER_STATE",
                ConsentViewState::class.java
            )
            val secondConfig = CommonUtils.getParcelableExtraCompat<ConsentConfig>(
                data,
                "HardStopConsentActivity.CONFIG",
                ConsentConfig::class.java
            )
            // The controller state must be present or the !! throws NullPointerException; the
            // config is passed on even when it is null.
            onConsentResult(secondConfig, secondState!!)
        }
    }

    companion object {
        @JvmStatic
        fun create(
            inAppConsentType: Int,
            inAppConsentView: View,
            inAppConsent: ViewGroup,
            consentButton: Button,
            consentButtonListener: View.OnClickListener?,
            description: TextView,
            state: ConsentViewState,
            fragment: BaseCallbackFragment,
            requestCode: Int,
            resultCode: Int
        ): HardStopConsentHandler {
            val handler = HardStopConsentHandler(
                inAppConsentType,
                inAppConsentView,
                inAppConsent,
                consentButton,
                consentButtonListener,
                description,
                LinkClickHandler(fragment, 6),
                state,
                fragment,
                requestCode,
                resultCode
            )
            // declineText is assigned after construction, so it is not set while the superclass
            // constructor runs.
            handler.declineText = inAppConsentView.resources.getString(R.string.in_app_consent_decline_action)
            return handler
        }

        /**
         * This lives in the companion because it runs in the superclass constructor's arguments,
         * before the instance exists.
         */
        private fun createConsentDataHelper(
            consentButton: Button,
            consentButtonListener: View.OnClickListener?,
            state: ConsentViewState,
            consentView: View
        ): ConsentSubmitButton {
            val helper = ConsentSubmitButton(
                consentButton,
                consentButtonListener,
                state
            )
            val label = consentView.resources.getString(R.string.in_app_consent_action)
            // An empty label leaves the helper's own label in place.
            if (!label.isNullOrEmpty()) {
                helper.label = label
            }
            return helper
        }
    }
}
