/*
 * Holds the text for one registry builder card: headline, description, two call-to-action labels
 * with their URLs, and a disclaimer. Every field may be null, and toString prints them all under
 * the label Data.
 */
package app.registry

data class RegistryBuilderContent(
    val headline: String?,
    val description: String?,
    val ctaPrimaryText: String?,
    val ctaPrimaryUrl: String?,
    val ctaSecondaryText: String?,
    val ctaSecondaryUrl: String?,
    val disclaimer: String?
) {
    override fun toString(): String =
        "Data(headline=$headline, description=$description, ctaPrimaryText=$ctaPrimaryText, " +
            "ctaPrimaryUrl=$ctaPrimaryUrl, ctaSecondaryText=$ctaSecondaryText, " +
            "ctaSecondaryUrl=$ctaSecondaryUrl, disclaimer=$disclaimer)"
}
