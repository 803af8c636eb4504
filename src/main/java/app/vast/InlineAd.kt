/*
 * Groups one inline ad's system, title, impressions, creatives, verifications, error handlers and
 * extensions.
 */
package app.vast

data class InlineAd(
    val adSystem: String,
    val adTitle: AdTitle,
    val impressions: ArrayList<Impression>,
    val creatives: Creatives,
    val adVerifications: AdVerifications?,
    val errorHandlers: ArrayList<AdErrorHandler>,
    val extensions: Extensions?
)
