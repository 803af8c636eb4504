package com.lansano.otpublishers.headless.UI.UIProperty

import app.color.AccessibilityLabels
import links.AdParams

/**
 * A consent detail page's UI data (vendor details, illustrations, disclosures): background and
 * toggle colours, the title and description texts, the consent and legitimate-interest toggle
 * labels (styled as the description), the page's link, and the back button (its colour and
 * voice-over text, [backButtonProperty]; [backButtonColor] when only the colour is given).
 */
class DetailUIProperty {
    @JvmField var backgroundColor: String? = null
    @JvmField var toggleActiveColor: String? = null
    @JvmField var toggleInactiveColor: String? = null
    @JvmField var titleProperty: TextProperty = TextProperty()
    @JvmField var descriptionProperty: TextProperty = TextProperty()
    @JvmField var secondaryDescriptionProperty: TextProperty = TextProperty()
    @JvmField var consentToggleProperty: TextProperty = TextProperty()
    @JvmField var legitInterestToggleProperty: TextProperty = TextProperty()
    @JvmField var linkProperty: AdParams = AdParams(4)
    @JvmField var backButtonColor: String? = null
    @JvmField var backButtonProperty: AccessibilityLabels = AccessibilityLabels()

    override fun toString(): String =
        "DetailUIProperty{backgroundColor='$backgroundColor', toggleActiveColor='$toggleActiveColor', " +
            "toggleInactiveColor='$toggleInactiveColor', titleProperty=$titleProperty, " +
            "descriptionProperty=$descriptionProperty, linkProperty=$linkProperty, " +
            "backButtonColor='$backButtonColor'}"
}
