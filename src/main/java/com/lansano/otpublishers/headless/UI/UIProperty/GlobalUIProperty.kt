package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * UI properties shared by all consent screens: the text colour used where a screen's own text
 * property gives none (the banner's ad texts fall back to it).
 */
class GlobalUIProperty {
    @JvmField var textColor: String? = null

    override fun toString(): String = "GlobalUIProperty{textColor='$textColor'}"
}
