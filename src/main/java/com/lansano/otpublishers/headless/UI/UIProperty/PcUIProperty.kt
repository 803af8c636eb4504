package com.lansano.otpublishers.headless.UI.UIProperty

import app.color.AccessibilityLabels
import app.consent.MenuProperty
import links.AdParams

/**
 * The preference centre's UI data (the "pcUIData" block): colours (background, toggles, the line
 * break), the header, summary, description and item title texts, the data-subject id block (its
 * titles, id, consent timestamp, not-yet-consented text and copy button), the vendor and SDK list
 * links, the always-active label, the logo, the accept-all, reject-all, save-preferences, close and
 * back buttons, the policy link, the TV menu colours, the filter texts and the screen-reader labels.
 * Parts missing from the data keep the defaults below.
 */
class PcUIProperty {
    @JvmField var backgroundColor: String? = null
    @JvmField var toggleActiveColor: String? = null
    @JvmField var toggleInactiveColor: String? = null
    @JvmField var showLineBreak: String? = null
    @JvmField var lineBreakColor: String? = null
    @JvmField var consentText: String? = null
    @JvmField var sdkLevelOptOutShow: String? = null
    @JvmField var useRTL: Boolean = false
    @JvmField var showOTLogo: Boolean = false
    @JvmField var headerTitleProperty: TextProperty = TextProperty()
    @JvmField var summaryTitleProperty: TextProperty = TextProperty()
    @JvmField var summaryDescriptionProperty: TextProperty = TextProperty()
    @JvmField var descriptionProperty: TextProperty = TextProperty()
    @JvmField var itemTitleProperty: TextProperty = TextProperty()
    @JvmField var itemTitleTextColor: String? = null
    @JvmField var alwaysActiveLabelProperty: TextProperty = TextProperty()
    @JvmField var manageServicesLabelProperty: TextProperty = TextProperty()
    @JvmField var vendorListLabelProperty: AdParams = AdParams(4)
    @JvmField var sdkListLabelProperty: AdParams = AdParams(4)
    @JvmField var showDsId: String? = null
    @JvmField var showDividerBar: Boolean = false
    @JvmField var dsIdTitleProperty: TextProperty = TextProperty()
    @JvmField var dsIdProperty: TextProperty = TextProperty()
    @JvmField var timestampTitleProperty: TextProperty = TextProperty()
    @JvmField var timestampProperty: TextProperty = TextProperty()
    @JvmField var notYetConsentedProperty: TextProperty = TextProperty()
    @JvmField var copyButtonProperty: AccessibilityLabels = AccessibilityLabels()
    @JvmField var logoProperty: FilterProperty = FilterProperty(2)
    @JvmField var acceptAllButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var rejectAllButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var savePreferencesButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var closeButtonProperty: CloseButtonProperty = CloseButtonProperty()
    @JvmField var backButtonProperty: AccessibilityLabels = AccessibilityLabels()
    @JvmField var policyLinkProperty: AdParams = AdParams(4)
    @JvmField var menuProperty: MenuProperty = MenuProperty()
    @JvmField var filterClearText: String? = null
    @JvmField var iabVendorsLabel: String? = null
    @JvmField var googleVendorsLabel: String? = null
    @JvmField var regionAriaLabel: String? = null
    @JvmField var openNewViewAriaLabel: String? = null
    @JvmField var pcLinkScreenReaderAriaLabel: String? = null
    @JvmField var linkRoleLabel: String? = null
    @JvmField var clearButtonAnnouncement: String? = null
    @JvmField var alphabeticFilterAriaLabel: String? = null
    @JvmField var copyConfirmationAriaLabel: String? = null
    @JvmField var qrCodeAriaLabel: String? = null
    @JvmField var headingAriaLabel: String? = null
    @JvmField var filterAriaLabel: String? = null
    @JvmField var selectedAriaLabel: String? = null

    override fun toString(): String =
        "PcUIProperty{backgroundColor='$backgroundColor', toggleActiveColor='$toggleActiveColor', " +
            "toggleInactiveColor='$toggleInactiveColor', headerTitleProperty=$headerTitleProperty, " +
            "summaryTitleProperty=$summaryTitleProperty, acceptAllButtonProperty=$acceptAllButtonProperty, " +
            "rejectAllButtonProperty=$rejectAllButtonProperty, " +
            "savePreferencesButtonProperty=$savePreferencesButtonProperty, logoProperty=$logoProperty}"
}
