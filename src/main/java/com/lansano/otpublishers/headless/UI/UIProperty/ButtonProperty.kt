package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * A button of the consent SDK's UI data: text, colours (normal, focused, border), border radius
 * and font (a kind-1 [FilterProperty] whose value is the font size). [position] places it among
 * the purposes (before-purpose positions as stored, after-purpose ones offset by 10). [show] is the
 * stored "true"/"false" string and [visibility] a View visibility (0 VISIBLE, 8 GONE).
 * [showAsLink] ("true"/"false") draws the button as a link; with TV button borders shown, the
 * resting border takes the text colour and the focus border [focusBorderColor] the focus text colour.
 */
class ButtonProperty {
    @JvmField var text: String? = null
    @JvmField var textColor: String? = null
    @JvmField var backgroundColor: String? = null
    @JvmField var borderColor: String? = null
    @JvmField var borderRadius: String? = null
    @JvmField var focusTextColor: String? = null
    @JvmField var focusBackgroundColor: String? = null
    @JvmField var focusBorderColor: String? = null
    @JvmField var showAsLink: String? = null
    @JvmField var show: String? = null
    @JvmField var visibility: Int = 0
    @JvmField var position: Int = 0
    @JvmField var fontProperty: FilterProperty = FilterProperty(1)

    override fun toString(): String =
        "ButtonProperty{text='$text', textColor='$textColor', backgroundColor='$backgroundColor', " +
            "borderColor='$borderColor', borderRadius='$borderRadius', show='$show', visibility=$visibility, " +
            "showAsLink='$showAsLink', position=$position, fontProperty=$fontProperty}"
}
