/*
 * Handles taps on the hard-stop consent screen's buttons. In mode 0 it validates the form, works
 * out which country and state to send compared with the signed-in account, sends a link-click
 * analytics event, and starts a submission loader with a Bundle of the results. Any other mode
 * only tells the presenter the screen was dismissed. The listener keeps no state of its own; the
 * only thing it writes to the activity is its lazily created dropdown adapter.
 */
package consent.hardstop

import android.os.Bundle
import android.view.View
import android.widget.Button
import app.address.StateOfResidenceHelper
import app.consent.util.IntentActions
import app.tracking4.TrackingManager
import com.zennezo.R
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.utils.MiscHelpers

class HardStopClickListener(private val activity: HardStopConsentActivity, private val mode: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> with(activity) {
                // A tap while the activity reports isSubmitting does nothing, so a second
                // submission is not started.
                if (isSubmitting) return

                // Without an account there is nothing to submit, so the activity ends with result
                // code 1 and no data.
                if (!accountProfile.hasAccount()) {
                    setResult(1, null)
                    finish()
                    return
                }

                val countryLayout = countryLayout
                val stateLayout = stateLayout
                // A missing controller or layout makes the tap a silent no-op.
                val controller = controller ?: return
                if (countryLayout == null || stateLayout == null) return

                var dropdownAdapter = dropdownAdapter
                // The adapter is created on first use and stored back on the activity, so later
                // taps reuse it.
                if (dropdownAdapter == null) {
                    dropdownAdapter = MiscHelpers(activity, 1)
                    this.dropdownAdapter = dropdownAdapter
                }

                val isValid = dropdownAdapter.run {
                    refreshAll()
                    validateViews(true)
                }

                // The validator runs even when the adapter check failed, and it is given that
                // result. The submit goes ahead only if both checks pass.
                val isFormValid = controller.validator.run {
                    refreshAll()
                    validateViews(isValid)
                }

                if (!isFormValid || !isValid) {
                    return
                }

                val snapshot = controller.buildSnapshot() ?: return

                val profile = accountProfile
                val profileCountryOfOrigin = if (profile.hasAccount()) {
                    profile.getCountryOfOrigin()
                } else {
                    null
                }

                val profileStateOfResidence = if (profile.hasAccount()) {
                    profile.getStateOfResidence()
                } else {
                    null
                }

                // When the country picker is hidden the user was not asked, so the account's
                // stored value is used.
                val countryOfOrigin: String? = if (countryLayout.visibility == View.VISIBLE) {
                    HardStopConsentActivity.getCountryCode(countryLayout)
                } else {
                    // Take it from the account
                    profileCountryOfOrigin
                }

                // When the state picker is hidden, only a US country (in any case) falls back to
                // the account's state. Any other country ends with a null state.
                val stateOfResidence: String? = if (stateLayout.visibility == View.VISIBLE) {
                    StateOfResidenceHelper.getStateName(stateLayout)
                } else if ("US".equals(countryOfOrigin, ignoreCase = true)) {
                    profileStateOfResidence
                } else {
                    null
                }

                // Inside with(activity), this is the activity, so this mode belongs to the
                // activity and is not the listener's constructor argument.
                val mode = this.mode
                var newStateOfResidence: String? = stateOfResidence
                var newCountryOfOrigin: String? = null
                // Example with a profile of US/CA: a form of US/CA sends neither field, and US/TX
                // sends state TX and no country. FR with the state picker hidden gives a null
                // state that differs from CA, so stateCleared stays true and country FR is sent
                // with a null state.
                if (mode == 0) {
                    // Only changed values are sent; a cleared state also sends the country
                    var stateCleared = true
                    if (stateOfResidence != profileStateOfResidence) {
                        if (!stateOfResidence.isNullOrEmpty()) {
                            stateCleared = false
                        }
                    } else {
                        newStateOfResidence = null
                        stateCleared = false
                    }
                    if (countryOfOrigin != profileCountryOfOrigin || stateCleared) {
                        newCountryOfOrigin = countryOfOrigin
                    }
                } else {
                    // Other activity modes send the derived country even when it is unchanged.
                    newCountryOfOrigin = countryOfOrigin
                }

                // Log click analytics
                val acceptedConsentIds = ArrayList<String>()
                val config = controller.config
                val controllerState = controller.savedState
                if (config != null) {
                    val list = config.checkboxes
                    if (list != null) {
                        for (c in list) {
                            val isChecked = controllerState.getChecked(c.id, false)
                            if (isChecked) {
                                acceptedConsentIds.add(c.id)
                            }
                        }
                    }
                }
                val trackingManager = tracker
                // The listener must be attached to Button views, because the cast fails on any
                // other view.
                val button = view as Button
                val id = button.id
                // The submit button reports only its label, while any other button also appends
                // the accepted ids.
                if (id == R.id.consent_submit_button) {
                    val actionTitle = button.text.toString()
                    val objectId = actionTitle
                    val objectUrl = "apps.company.example/reconsent"
                    val linkClickParams = TrackingManager.buildSimpleLinkClickParams(
                        "0017dc7b7d6f44c549bd48e96bd31342f",
                        objectId,
                        objectUrl,
                        "native",
                        "button"
                    )
                    val sourceContextParams = TrackingManager.buildSourceContextParams(sourceContext())
                    linkClickParams["Link_click_subtype"] = "link_click_simple"
                    trackingManager.sendSnowplowEvent(
                        "snowplow_link_click",
                        linkClickParams,
                        sourceContextParams
                    )
                } else {
                    val actionTitle = button.text.toString()
                    // Example: the label Accept with ids a and b gives Accept_a_b. With nothing
                    // accepted it stays Accept, with no trailing underscore.
                    val objectId = if (!acceptedConsentIds.isEmpty()) actionTitle + "_" else actionTitle
                    val acceptedValues = acceptedConsentIds.joinToString("_")
                    val objectId2 = objectId + acceptedValues
                    val objectUrl = "apps.company.example/reconsent"
                    val linkClickParams = TrackingManager.buildSimpleLinkClickParams(
                        "0017dc7b7d6f44c549bd48e96bd31342f",
                        objectId2,
                        objectUrl,
                        "native",
                        "button"
                    )
                    val sourceContextParams = TrackingManager.buildSourceContextParams(sourceContext())
                    linkClickParams["Link_click_subtype"] = "link_click_simple"
                    trackingManager.sendSnowplowEvent(
                        "snowplow_link_click",
                        linkClickParams,
                        sourceContextParams
                    )
                }

                // The Bundle is sized for its eight entries. Its country and state are the
                // change-filtered values, not the raw form values.
                val args = Bundle(8).apply {
                    putInt("HardStopConsentActivity.MODE", mode)
                    putParcelable(IntentActions.EXTRA_ACCOUNT, accountProfile.account)
                    putString("HardStopConsentActivity.USER_UID", accountProfile.userUid)
                    putString("HardStopConsentActivity.COUNTRY_OF_ORIGIN", newCountryOfOrigin)
                    putString("HardStopConsentActivity.STATE_OF_RESIDENCE", newStateOfResidence)
                    putParcelable("HardStopConsentActivity.CONSENT_SNAPSHOT", snapshot)
                    putParcelable("HardStopConsentActivity.CONFIG", activity.config)
                    putParcelable("HardStopConsentActivity.CONTROLLER_STATE", controllerState)
                }

                // From here the loader with id 2 and the activity's submitListener take over.
                // initLoader reuses a loader already registered under that id rather than building
                // a new one from these args.
                androidx.loader.app.LoaderManager.getInstance(activity)
                    .initLoader(2, args, submitListener)
            }

            else -> with(activity) {
                // For any mode other than 0 the tap only reports a dismissal, and it does nothing
                // if no presenter is set.
                presenter?.onDismissed()
            }
        }
    }
}
