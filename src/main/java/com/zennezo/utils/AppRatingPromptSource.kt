package com.zennezo.utils

import com.lansano.otpublishers.headless.cmp.consent.a_2
import impression.Impression
import impression.Trackable
import tracking.SdkConsentMap

class AppRatingPromptSource(
        val consentStore: a_2,
        val consentIndex: Int
) : Trackable {
    override fun getConsentId(): String? {
        // Yields no id unless the consent map reports it is displayable. Throws ClassCastException
        // if g is not an SdkConsentMap.
        return if ((consentStore.g as SdkConsentMap).isDisplayable()) {
            a_2.a(consentStore, consentIndex)
        } else {
            null
        }
    }

    override fun buildPrompt(): Impression {
        // Unlike getConsentId, this does not check isDisplayable. The same id is passed in both id
        // positions.
        val id = a_2.a(consentStore, consentIndex)
        val sdkContent = consentStore.g as SdkConsentMap
        return Impression(
                id,
                sdkContent.label(),
                "app_rating_prompt",
                id,
                sdkContent.action2()
        )
    }
}
