package com.lansano.otpublishers.headless.UI.UIProperty

import android.graphics.Typeface
import android.widget.TextView

/**
 * A single-valued UI property of the consent SDK's UI data. Kind 1 is a font: [value] holds the
 * font size (the "fontSize" of a text or button), [fontFamily] the family a typeface is created
 * from, [textStyle] its style and [fontName] the key of the typeface the app registered in
 * OTConfiguration (which wins over the family). Kind 2 is a logo: [value] holds the logo URL and
 * [contentDescription] its voice-over text. [show] is the stored "true"/"false" string and
 * [visibility] a View visibility (0 VISIBLE, 8 GONE).
 */
class FilterProperty(@JvmField val kind: Int) {
    @JvmField var show: String? = null
    @JvmField var visibility: Int = 0
    @JvmField var value: String? = null
    @JvmField var contentDescription: String? = null
    @JvmField var fontFamily: String? = null
    @JvmField var textStyle: String? = null
    @JvmField var fontName: String? = null

    constructor() : this(1)

    /** The logo's URL (kind 2), "" when none is set. */
    fun logoUrl(): String = value ?: ""

    /** Whether the logo (kind 2) is shown: its stored show flag reads "true". */
    fun shouldShowLogo(): Boolean = "true".equals(show, ignoreCase = true)

    override fun toString(): String =
        "FilterProperty{kind=$kind, show='$show', visibility=$visibility, value='$value', " +
            "contentDescription='$contentDescription', fontFamily='$fontFamily', textStyle='$textStyle', " +
            "fontName='$fontName'}"

    companion object {
        /**
         * The Typeface style for [textStyle] ("normal", "bold", "italic", "bolditalic" or a Typeface
         * style number); an empty or unknown style keeps the style of the view's current typeface.
         */
        @JvmStatic
        fun typefaceStyle(view: TextView, textStyle: String?): Int {
            val current = view.typeface?.style ?: Typeface.NORMAL
            if (textStyle.isNullOrEmpty()) {
                return current
            }
            return when (textStyle.lowercase().replace("_", "").replace("-", "")) {
                "normal", "regular" -> Typeface.NORMAL
                "bold" -> Typeface.BOLD
                "italic" -> Typeface.ITALIC
                "bolditalic" -> Typeface.BOLD_ITALIC
                else -> textStyle.toIntOrNull()?.takeIf { it in 0..3 } ?: current
            }
        }
    }
}
