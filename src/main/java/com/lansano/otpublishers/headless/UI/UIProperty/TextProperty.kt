package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * A text of the consent SDK's UI data: its text, colour, alignment and font (a kind-1
 * [FilterProperty] whose value is the font size). [show] is the stored "true"/"false" string and
 * [visibility] a View visibility (0 VISIBLE, 8 GONE).
 */
class TextProperty {
    @JvmField var text: String? = null
    @JvmField var textColor: String? = null
    @JvmField var textAlignment: String? = null
    @JvmField var show: String? = null
    @JvmField var visibility: Int = 0
    @JvmField var fontProperty: FilterProperty = FilterProperty(1)

    override fun toString(): String =
        "TextProperty{text='$text', textColor='$textColor', textAlignment='$textAlignment', " +
            "show='$show', visibility=$visibility, fontProperty=$fontProperty}"
}
