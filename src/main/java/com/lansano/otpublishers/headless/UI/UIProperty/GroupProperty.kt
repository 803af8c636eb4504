package com.lansano.otpublishers.headless.UI.UIProperty

import app.color.AccessibilityLabels
import app.holder.PropertyHolder

/**
 * The vendor list's page data: its background, divider and toggle colours (thumb on and off, and
 * the track), the filter colours, the page header title and its styled text ([pageHeaderProperty]),
 * the IAB, Google and general vendor tab labels, the search bar ([searchResultProperty], whose
 * noResultsText is shown for an empty search), the filter button ([filterProperty], hidden for the
 * IAB flow when the data turns the filter icon off) and the filter screen (its titles, item colour
 * and texts, apply and cancel), the allow-all toggle text, the save-preferences button and the back
 * button (its colour, [backButtonColor], and [backButtonProperty]).
 */
class GroupProperty {
    @JvmField var backgroundColor: String? = null
    @JvmField var lineBreakColor: String? = null
    @JvmField var toggleActiveColor: String? = null
    @JvmField var toggleInactiveColor: String? = null
    @JvmField var toggleTrackColor: String? = null
    @JvmField var filterOnColor: String? = null
    @JvmField var filterOffColor: String? = null
    @JvmField var itemTitleColor: String? = null
    @JvmField var title: String? = null
    @JvmField var iabVendorsLabel: String? = null
    @JvmField var googleVendorsLabel: String? = null
    @JvmField var generalVendorsLabel: String? = null
    @JvmField var filterItemColor: String? = null
    @JvmField var filterListTitle: String? = null
    @JvmField var filterTitleLabel: String? = null
    @JvmField var filterCancelTextProperty: TextProperty = TextProperty()
    @JvmField var summaryTitleProperty: TextProperty = TextProperty()
    @JvmField var allowAllToggleTextProperty: TextProperty = TextProperty()
    @JvmField var filterItemTextProperty: TextProperty = TextProperty()
    @JvmField var searchResultProperty: ButtonTextProperty = ButtonTextProperty()
    @JvmField var savePreferencesButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var filterApplyButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var backButtonColor: String? = null
    @JvmField var pageHeaderProperty: PropertyHolder = PropertyHolder()
    @JvmField var backButtonProperty: AccessibilityLabels = AccessibilityLabels()
    @JvmField var filterProperty: FilterProperty = FilterProperty(1)

    override fun toString(): String =
        "GroupProperty{title='$title', iabVendorsLabel='$iabVendorsLabel', " +
            "googleVendorsLabel='$googleVendorsLabel', filterProperty=$filterProperty, " +
            "searchResultProperty=$searchResultProperty}"
}
