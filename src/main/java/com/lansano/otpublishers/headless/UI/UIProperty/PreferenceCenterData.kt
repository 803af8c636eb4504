package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * A consent page's data, by kind. Kind 1 is the universal consent preference centre (the "UCP"
 * block of the CMP data): whether it is enabled ("true"/"false" string), its page header and options
 * title, the summary title and description texts, the save-choice button and the parsed purposes
 * (each with its custom preferences and their options; null when the data lists none). Kind 0 is the
 * permission-consent and age-gate prompt: whether it is shown ("true"/"false"), its background
 * colour and logo URL, the same title and description texts, and the give-consent and
 * cancel-consent buttons. Both kinds say whether the "powered by" logo shows ([showOTLogo]).
 */
class PreferenceCenterData(@JvmField val kind: Int) {
    @JvmField var ucpEnabled: String? = null
    @JvmField var show: String? = null
    @JvmField var pageHeader: String? = null
    @JvmField var optionsTitle: String? = null
    @JvmField var backgroundColor: String? = null
    @JvmField var logoUrl: String? = null
    @JvmField var showOTLogo: Boolean = false
    @JvmField var summaryTitleProperty: TextProperty = TextProperty()
    @JvmField var summaryDescriptionProperty: TextProperty = TextProperty()
    @JvmField var saveChoiceButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var giveConsentButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var cancelConsentButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var purposes: List<Any?>? = null

    override fun toString(): String =
        "PreferenceCenterData{kind=$kind, ucpEnabled='$ucpEnabled', show='$show', pageHeader='$pageHeader', " +
            "optionsTitle='$optionsTitle', summaryTitleProperty=$summaryTitleProperty, " +
            "summaryDescriptionProperty=$summaryDescriptionProperty, purposes=$purposes}"
}
