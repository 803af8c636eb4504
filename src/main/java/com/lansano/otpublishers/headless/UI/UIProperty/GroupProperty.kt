package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * The vendor list's page data: its page header title, the IAB and Google vendor tab labels, the
 * filter button and the search bar ([searchResultProperty], whose noResultsText is shown for an
 * empty search).
 */
class GroupProperty {
    @JvmField var title: String? = null
    @JvmField var iabVendorsLabel: String? = null
    @JvmField var googleVendorsLabel: String? = null
    @JvmField var filterProperty: FilterProperty? = null
    @JvmField var searchResultProperty: ButtonTextProperty? = null

    override fun toString(): String =
        "GroupProperty{title='$title', iabVendorsLabel='$iabVendorsLabel', " +
            "googleVendorsLabel='$googleVendorsLabel', filterProperty=$filterProperty, " +
            "searchResultProperty=$searchResultProperty}"
}
