package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * A single-valued UI property of the consent SDK's UI data. Kind 1 is a font: [value] holds the
 * font size (the "fontSize" of a text or button). Kind 2 is a logo: [value] holds the logo URL and
 * [contentDescription] its voice-over text. [show] is the stored "true"/"false" string and
 * [visibility] a View visibility (0 VISIBLE, 8 GONE).
 */
class FilterProperty(@JvmField val kind: Int) {
    @JvmField var show: String? = null
    @JvmField var visibility: Int = 0
    @JvmField var value: String? = null
    @JvmField var contentDescription: String? = null

    constructor() : this(1)

    override fun toString(): String =
        "FilterProperty{kind=$kind, show='$show', visibility=$visibility, value='$value', " +
            "contentDescription='$contentDescription'}"
}
