package com.lansano.otpublishers.headless.UI.UIProperty

import app.color.AccessibilityLabels

/**
 * The vendor and SDK list pages' UI data: background, divider and filter colours, the back button
 * (its colour, [backButtonColor], and [backButtonProperty]), the summary title and description and
 * the allow-all toggle text, the search bar, and the filter screen (its title, item colour and
 * text, apply button, cancel text and screen-reader labels). The SDK list also keeps the link and
 * consent check box texts of an item's details.
 */
class OtSdkListUIProperty {
    @JvmField var backgroundColor: String? = null
    @JvmField var dividerColor: String? = null
    @JvmField var filterOnColor: String? = null
    @JvmField var filterOffColor: String? = null
    @JvmField var backButtonColor: String? = null
    @JvmField var sdkListLinkText: String? = null
    @JvmField var interactionChoiceText: String? = null
    @JvmField var activeText: String? = null
    @JvmField var inactiveText: String? = null
    @JvmField var filterListTitle: String? = null
    @JvmField var summaryTitleProperty: TextProperty = TextProperty()
    @JvmField var summaryDescriptionProperty: TextProperty = TextProperty()
    @JvmField var allowAllToggleTextProperty: TextProperty = TextProperty()
    @JvmField var searchBarProperty: ButtonTextProperty = ButtonTextProperty()
    @JvmField var filterItemColor: String? = null
    @JvmField var filterCancelTextProperty: TextProperty = TextProperty()
    @JvmField var filterItemTextProperty: TextProperty = TextProperty()
    @JvmField var filterApplyButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var backButtonProperty: AccessibilityLabels = AccessibilityLabels()
    @JvmField var filterAccessibilityLabels: AccessibilityLabels = AccessibilityLabels()
    @JvmField var filterTitleLabel: String? = null

    override fun toString(): String =
        "OtSdkListUIProperty{backgroundColor='$backgroundColor', dividerColor='$dividerColor', " +
            "filterOnColor='$filterOnColor', filterOffColor='$filterOffColor', " +
            "summaryTitleProperty=$summaryTitleProperty, searchBarProperty=$searchBarProperty, " +
            "filterApplyButtonProperty=$filterApplyButtonProperty}"
}
