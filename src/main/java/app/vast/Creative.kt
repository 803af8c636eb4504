/*
 * Pairs an optional linear part with companions; getMediaFiles yields null without a linear.
 */
package app.vast

data class Creative(
    val linear: Linear?,
    val companionAd: CompanionAds?,
) {
    fun getMediaFiles(): List<MediaFile>? {
        return linear?.mediaFiles?.files
    }
}
