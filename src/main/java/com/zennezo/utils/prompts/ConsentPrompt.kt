/*
 * Prompt of type 14 that is allowed one check per SessionStorage flag. The first isNeedToShow call
 * clears the flag and then asks ConsentManager. Later calls return false until reset removes the
 * key, which brings back its default of true. Launch and day tracking do nothing.
 */
package com.zennezo.utils.prompts

import android.content.Context

import com.zennezo.consent.ConsentManager
import com.zennezo.utils.SessionStorage

class ConsentPrompt(context: Context) : Prompt {
    override fun getType(): Int = 14

    private val consentManager = ConsentManager.getInstance(context)

    private fun isPromptEnabled(): Boolean {
        return SessionStorage.getInstance().get<Boolean>(CONSENT_PROMPT_ENABLED_KEY, true) == true
    }

    override fun isNeedToShow(): Boolean {
        if (isPromptEnabled()) {
            // The flag is cleared before ConsentManager is asked, so the single check is used up
            // even when no consent is needed.
            disablePrompt()
            return consentManager.shouldRequestConsent()
        }
        return false
    }

    override fun trackAppLaunches() {}

    override fun trackDay() {}

    override fun reset() {
        SessionStorage.getInstance().remove<Boolean>(CONSENT_PROMPT_ENABLED_KEY)
    }

    private fun disablePrompt() {
        SessionStorage.getInstance().set<Boolean>(CONSENT_PROMPT_ENABLED_KEY, false)
    }

    companion object {
        private const val CONSENT_PROMPT_ENABLED_KEY = "cnsnt_prompt_enabled"
    }
}
