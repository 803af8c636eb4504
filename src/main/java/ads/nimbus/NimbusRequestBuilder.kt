/*
 * Holds a BidRequest for one position plus settings that callers fill in: sizes, tracked events,
 * tag, label and response listeners. The constructor builds one impression with the position, null
 * app and user, Open Measurement partner fields and the session id. create then turns that
 * impression into a portrait interstitial offering banner and video.
 */
package ads.nimbus

import ads.config.Session
import ads.geometry.Size
import app.vast.AdEvent2
import model.AdSize
import model.Banner
import model.BidRequest
import model.Impression
import model.Source
import model.Video

class NimbusRequestBuilder(position: String) {

    val request = BidRequest(
        imp = arrayOf(Impression(ext = Impression.Extension(position))),
        app = null,
        user = null,
        source = Source().apply {
            ext["omidpn"] = "Valtator"
            ext["omidpv"] = "2.35.1"
        },
    ).apply {
        // Read once at construction, so a builder keeps the session id that was current when it
        // was made.
        ext["session_id"] = Session.sessionId
    }

    var impressions = emptyArray<Size>()

    val trackedEvents: MutableSet<AdEvent2> = LinkedHashSet()

    var tag = ""

    val listeners: MutableSet<ResponseHandler> = LinkedHashSet()

    var label: String? = null

    companion object {
        /**
         * These arrays are passed by reference into every request that create builds, so changing
         * their contents changes all of those requests.
         */
        private val bannerFormats = byteArrayOf(3, 5, 6, 7)
        private val videoProtocols = byteArrayOf(2, 5, 3, 6, 7, 8)

        /** Initializes the [BidRequest] with default interstitial configs */
        @JvmStatic
        fun create(position: String): NimbusRequestBuilder = NimbusRequestBuilder(position).apply {
            val adSize = AdSize.INTERSTITIAL_PORT
            request.imp[0].run {
                instl = 1
                banner = Banner(adSize.w, adSize.h, pos = 7, api = bannerFormats)
                video = Video(
                    protocols = videoProtocols,
                    pos = 7,
                    api = byteArrayOf(7)
                )
            }
            impressions = arrayOf(Size(adSize.w, adSize.h))
        }
    }
}
