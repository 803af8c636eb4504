package com.zennezo.utils

import com.lansano.otpublishers.headless.cmp.consent.a_2
import impression.Impression
import impression.Trackable
import app.tracking4.ContentItem

class AppRatingPromptSource(
        val consentStore: a_2,
        val consentIndex: Int
) : Trackable {
    /**
     * The banner is tracked under its prompt key while the screen it shows on (the consent store's
     * content item, g) is displayable.
     */
    override fun getTrackingId(): String? {
        // Yields no id unless the consent map reports it is displayable. Throws ClassCastException
        // if g is not a ContentItem.
        return if ((consentStore.g as ContentItem).isDisplayable()) {
            a_2.a(consentStore, consentIndex)
        } else {
            null
        }
    }

    override fun getTrackingEvent(): Impression {
        // Unlike getConsentId, this does not check isDisplayable. The same id is passed in both id
        // positions.
        val id = a_2.a(consentStore, consentIndex)
        val sdkContent = consentStore.g as ContentItem
        return Impression(
                id,
                sdkContent.getLabel(),
                "app_rating_prompt",
                id,
                sdkContent.getAction2()
        )
    }
}
