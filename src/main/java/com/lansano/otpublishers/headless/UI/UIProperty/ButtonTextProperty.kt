package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * The vendor and SDK lists' search bar: its background and text colours (the theme's dark values
 * in dark mode, 11), the placeholder text and the text shown when a search finds nothing. The
 * placeholder, icon and border colours are filled with the text colour by the parser and merged
 * one by one.
 */
class ButtonTextProperty {
    @JvmField var backgroundColor: String? = null
    @JvmField var textColor: String? = null
    @JvmField var placeholderTextColor: String? = null
    @JvmField var iconColor: String? = null
    @JvmField var borderColor: String? = null
    @JvmField var placeholderText: String? = null
    @JvmField var noResultsText: String? = null

    override fun toString(): String =
        "ButtonTextProperty{backgroundColor='$backgroundColor', textColor='$textColor', " +
            "placeholderText='$placeholderText', noResultsText='$noResultsText'}"
}
