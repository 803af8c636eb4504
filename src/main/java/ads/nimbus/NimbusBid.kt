/*
 * Adapts a parsed AdResponse to the NimbusAd interface, forwarding each accessor to the matching
 * response field and carrying an extras map that BidCallback fills before delivery.
 */
package ads.nimbus

import ads.NimbusAd
import ads.response.AdResponse
import app.vast.AdEvent2

class NimbusBid constructor(private val bid: AdResponse) : NimbusAd {

    internal val auctionId = bid.auction_id

    /**
     * Insertion-ordered and mutable; BidCallback writes is_rewarded here after construction, and
     * extras() returns this same map.
     */
    @Transient
    internal val extras = LinkedHashMap<String, Any>()

    init {
        // Read the tracker lists only when the response carries them
        if (bid.trackers.containsKey("impression_trackers")) bid.impression_trackers
        if (bid.trackers.containsKey("click_trackers")) bid.click_trackers
    }

    override fun markup(): String = bid.markup
    override fun auctionId(): String = auctionId
    override fun height(): Int = bid.height
    override fun position(): String = bid.position
    override fun network(): String = bid.network
    /**
     * Numeric flag: any value above zero is true, and zero or a negative value is false;
     * isInterstitial follows the same rule.
     */
    override fun isMraid(): Boolean = bid.is_mraid > 0
    override fun placementId(): String = bid.placement_id
    override fun extras(): Map<String, Any> = extras ?: emptyMap()

    /**
     * Only IMPRESSION and CLICKED have trackers; every other event gives null.
     */
    override fun trackers(event: AdEvent2): Collection<String>? {
        return when (event) {
            AdEvent2.IMPRESSION -> bid.impression_trackers?.toList()
            AdEvent2.CLICKED -> bid.click_trackers?.toList()
            else -> null
        }
    }

    override fun width(): Int = bid.width
    override fun isInterstitial(): Boolean = bid.is_interstitial > 0
    override fun type(): String = bid.type
}
