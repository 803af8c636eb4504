/*
 * Shows the featured hero card on the TTC feed. For scroll-reach tracking it supplies a featured
 * event built from the listener's ad slot and span count. For impressions it reports a fixed
 * "hero" id, but only while TrackingManager.isMissingOrInactive passes for the fragment.
 */
package app.feed.ui

import android.view.View
import app.delegate.DelegatingListener
import app.imageloader.ImageLoader
import app.tracking4.ScrollReachFeaturedEvent
import app.tracking4.ModuleFeature
import app.tracking4.TrackingManager
import com.zennezo.ui.fragment.TtcFeedFragment
import impression.Impression
import impression.Trackable

class HeroHolder(
    view: View, imageLoader: ImageLoader, callback: DelegatingListener,
    private val trackable: TtcFeedFragment
): FeedCardHolder(callback, view, imageLoader), Trackable {

    /**
     * A new ScrollReachFeaturedEvent is built on each call from the listener's current adSlot and
     * spanCount, with the fixed third value 1.
     */
    override fun createImpression(d: DelegatingListener): ModuleFeature {
        return ScrollReachFeaturedEvent(d.adSlot, d.spanCount, 1)
    }

    override fun getTrackingId(): String? {
        return if (TrackingManager.isMissingOrInactive(trackable)) {
            "hero"
        } else {
            null
        }
    }

    /**
     * The event itself is not gated, so only getTrackingId decides whether the impression counts.
     */
    override fun getTrackingEvent(): Impression {
        return Impression(
            impressionId = "hero",
            elementId = "1e384f54acc440478bebd74ff24d92d4",
            elementType = "hero",
            elementDescription = "featured_content",
            properties = trackable.action2
        )
    }
}
