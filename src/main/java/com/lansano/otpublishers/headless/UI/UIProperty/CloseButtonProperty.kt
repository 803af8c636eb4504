package com.lansano.otpublishers.headless.UI.UIProperty

import app.color.AccessibilityLabels

/**
 * The close button of the consent SDK's banner or preference centre: either a text button
 * ([textButtonProperty]) or an icon ([imageProperty]: its colour and voice-over text); the one not
 * used is hidden (visibility 8). [showAsLink] draws the text button as a link (then [show] is
 * "false" and the text button keeps no background). A missing close button hides both.
 */
class CloseButtonProperty {
    @JvmField var show: String? = null
    @JvmField var showAsLink: Boolean = false
    @JvmField var visibility: Int = 0
    @JvmField var textButtonProperty: ButtonProperty = ButtonProperty()
    @JvmField var imageProperty: AccessibilityLabels = AccessibilityLabels()

    override fun toString(): String =
        "CloseButtonProperty{show='$show', showAsLink=$showAsLink, visibility=$visibility, " +
            "textButtonProperty=$textButtonProperty, imageProperty=$imageProperty}"
}
