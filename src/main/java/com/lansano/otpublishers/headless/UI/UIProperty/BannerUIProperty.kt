package com.lansano.otpublishers.headless.UI.UIProperty

import links.AdParams

/**
 * The consent banner's UI data (the "bannerUIData" block of the stored banner data): background
 * colour and layout height, the summary texts (title, description, the IAB data-processing title
 * and description, the additional description and where it goes), the close, accept-all,
 * reject-all, show-preferences and vendor-list buttons, the policy and vendor-list links, the logo
 * (a kind-2 [FilterProperty]), the button layout and the screen-reader labels. Parts missing from
 * the data keep the defaults below; the standard layout hides a missing button (visibility 8).
 */
class BannerUIProperty {
    @JvmField var backgroundColor: String? = null
    @JvmField var layoutHeight: String? = null
    @JvmField var titleTextProperty: TextProperty = TextProperty()
    @JvmField var iabTitleTextProperty: TextProperty = TextProperty()
    @JvmField var descriptionTextProperty: TextProperty = TextProperty()
    @JvmField var iabDescriptionTextProperty: TextProperty = TextProperty()
    @JvmField var additionalDescriptionTextProperty: TextProperty = TextProperty()
    @JvmField var additionalDescriptionPosition: String? = null
    @JvmField var closeButtonProperty: CloseButtonProperty = CloseButtonProperty()
    @JvmField var acceptAllButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var rejectAllButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var showPreferencesButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var vendorListLinkButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var policyLinkProperty: AdParams = AdParams(4)
    @JvmField var vendorListLinkProperty: AdParams = AdParams(4)
    @JvmField var logoProperty: FilterProperty = FilterProperty(2)
    @JvmField var buttonLayoutPosition: String? = null
    @JvmField var bannerLinkScreenReaderAriaLabel: String? = null
    @JvmField var openNewViewAriaLabel: String? = null
    @JvmField var linkRoleLabel: String? = null
    /** The "bannerLandingDescription", announced after the title when the banner first shows. */
    @JvmField var announcementText: String? = null
    /** The QR code's screen-reader label; "<X>" in it stands for the QR code's caption. */
    @JvmField var qrCodeAriaLabel: String = ""

    override fun toString(): String =
        "BannerUIProperty{backgroundColor='$backgroundColor', layoutHeight='$layoutHeight', " +
            "titleTextProperty=$titleTextProperty, descriptionTextProperty=$descriptionTextProperty, " +
            "closeButtonProperty=$closeButtonProperty, acceptAllButtonProperty=$acceptAllButtonProperty, " +
            "rejectAllButtonProperty=$rejectAllButtonProperty, " +
            "showPreferencesButtonProperty=$showPreferencesButtonProperty, logoProperty=$logoProperty, " +
            "buttonLayoutPosition='$buttonLayoutPosition'}"
}
