/*
 * Adapter that turns consent and form callbacks into changes on the SignupFragment it wraps. These
 * changes are flags that gate the controls, snackbars for errors and messages, form submission,
 * and the stored consent config. The fragment keeps all state, and this class holds nothing but
 * the fragment reference.
 */
package com.zennezo.ui.fragment

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.zennezo.R
import app.consent3.ConsentCallbacks2
import app.forms.ValidationListener
import app.consent4.ConsentConfig
import app.consent4.ErrorResult
import app.feed.ui.StatusViews

class RegistrationViewCallbacks(private val fragment: SignupFragment) :
    ConsentCallbacks2,
    ValidationListener {

    override fun onBannerVisibilityChanged(visible: Boolean) {
        // updateControlsEnabled runs only on a real change, so repeated notifications with the same value do
        // not re-render.
        if (fragment.waitingForConsent != visible) {
            fragment.waitingForConsent = visible
            fragment.updateControlsEnabled()
        }
    }

    override fun onBannerStateChanged(result: ErrorResult) {
        // requireView throws if the fragment has no view, so this callback must arrive while the
        // fragment's view exists.
        val view = fragment.requireView()
        StatusViews.createActionSnackbar(
            view,
            result.message ?: "",
            BaseTransientBottomBar.LENGTH_INDEFINITE,
            1,
            R.string.text_retry,
            FormClickHandler(fragment, 4),
        ).show()
    }

    override fun onCheckedChanged(isChecked: Boolean) {
        // Same change-only rule as the banner flag, applied to the fragment's loading state.
        if (fragment.loading != isChecked) {
            fragment.loading = isChecked
            fragment.updateControlsEnabled()
        }
    }

    override fun onValuesSelected(zipCode: String, twoLettersCodes: Array<out String>) {
        // The zip code and country codes are ignored, since submitForm takes no arguments.
        fragment.submitForm()
    }

    override fun onPreferenceCenterStateChanged(data: ConsentConfig) {
        fragment.apply {
            // The config is stored on the fragment even when there is no presenter to forward it
            // to.
            consentConfig = data
            consentPresenter?.setConfig(data)
        }
    }

    override fun onMessage(message: String) {
        StatusViews.createSnackbar(
            fragment.requireView(),
            message,
            BaseTransientBottomBar.LENGTH_LONG,
            1,
        ).show()
    }
}
