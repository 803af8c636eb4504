/*
 * Subclass of ConsentButtonBase that passes its constructor arguments to the base class unchanged
 * and overrides only the consent launch. When the base asks to launch consent, it packs the
 * consent config, the controller state and the signup fragment's current stage and title into an
 * Intent for InAppConsentActivity. It then hands that Intent to the fragment instead of starting
 * the activity itself.
 */
package com.zennezo.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zennezo.consent.inappconsent.InAppConsentActivity
import com.zennezo.ui.ProfileActionListener
import app.consent.util.IntentActions
import privacy.ConsentButtonBase
import app.consent4.ConsentConfig
import app.consent4.ConsentViewState

class ConsentButtonHandler(
    view: View,
    consentButtonsView: ViewGroup,
    gdprButton: Button,
    brandingView: TextView,
    controllerState: ConsentViewState,
    private val fragment: SignupFragment,
    formClickHandler: FormClickHandler,
    actionDispatcher: ProfileActionListener?,
) : ConsentButtonBase(
    view,
    consentButtonsView,
    gdprButton,
    formClickHandler,
    brandingView,
    actionDispatcher,
    controllerState,
) {
    override fun launchConsent(data: ConsentConfig, controllerState: ConsentViewState) {
        // The Intent goes to the fragment's handleActivityResult with 0 as the first argument and
        // is not started here, so that method decides how the consent activity is shown.
        fragment.handleActivityResult(0,
            Intent(fragment.requireContext(), InAppConsentActivity::class.java).apply {
                // The Bundle is filled first and then attached to the Intent in one putExtras
                // call.
                val extras = Bundle(6)
                val previousTactic = fragment.stage
                val previousScreen = fragment.getTitle2()
                extras.putParcelable("InAppConsentActivity.CONFIG", data)
                extras.putParcelable("InAppConsentActivity.CONTROLLER_STATE", controllerState)
                extras.putString("InAppConsentActivity.SNOWPLOW_PREVIOUS_ADDITIONAL_TACTIC", previousTactic.name)
                extras.putString("InAppConsentActivity.SNOWPLOW_PREVIOUS_ADDITIONAL_TACTIC", previousScreen)
                // The previous-screen and source extras are fixed literals, so the consent screen
                // always sees this launch as coming from registration.
                extras.putString(IntentActions.EXTRA_PREVIOUS_SCREEN, "Initial_registration")
                extras.putString(IntentActions.EXTRA_SOURCE, "registration")
                putExtras(extras)
            }

        )

    }
}
