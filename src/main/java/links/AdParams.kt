package links

import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty

/**
 * A link of the consent SDK's UI data (kind 4): its URL, the voice-over text read for it and the
 * styled link text ([linkTextProperty]). [show] is the stored "true"/"false" string and
 * [visibility] a View visibility (0 VISIBLE, 8 GONE); a missing link hides both the link and its
 * text. On TV, a shown policy link with a URL is offered as a QR code.
 */
class AdParams(@JvmField val kind: Int) {
    @JvmField var show: String? = null
    @JvmField var visibility: Int = 0
    @JvmField var url: String? = null
    @JvmField var voiceOverText: String? = null
    @JvmField var linkTextProperty: TextProperty = TextProperty()

    override fun toString(): String =
        "AdParams{kind=$kind, show='$show', visibility=$visibility, url='$url', " +
            "voiceOverText='$voiceOverText', linkTextProperty=$linkTextProperty}"
}
