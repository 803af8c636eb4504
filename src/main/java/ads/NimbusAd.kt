package ads

import app.vast.AdEvent2

/**
 * One ad won in an auction (NimbusBid), as the renderers and the event tracking read it.
 */
interface NimbusAd {
    fun markup(): String
    fun auctionId(): String
    fun height(): Int
    fun position(): String
    fun network(): String
    fun isMraid(): Boolean
    fun placementId(): String?
    fun extras(): Map<String, Any>
    fun width(): Int
    fun isInterstitial(): Boolean
    fun type(): String

    /**
     * The tracking URLs to call when the event happens, or null when the ad has none for it.
     */
    fun trackers(event: AdEvent2): Collection<String>?
}
