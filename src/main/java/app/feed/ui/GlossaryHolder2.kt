/*
 * Tracks the glossary card on the TTC feed. The tracking id is gated on
 * TrackingManager.isMissingOrInactive for the fragment. openLink only records analytics and does
 * no navigation itself. The impression description combines a fixed prefix with the url that the
 * holder carries.
 */
package app.feed.ui

import android.view.View
import app.delegate.DelegatingListener
import app.imageloader.ImageLoader
import app.tracking4.TrackingHelper
import app.tracking4.TrackingManager
import com.zennezo.ui.fragment.AdsLoaderCallbacks
import com.zennezo.ui.fragment.TtcFeedFragment
import impression.Impression
import java.util.Locale

class GlossaryHolder2(
    itemView: View,
    imageLoader: ImageLoader,
    callback: DelegatingListener, adsCallbacks: AdsLoaderCallbacks,
    private val trackable: TtcFeedFragment
) : AbstractFeedHolder(itemView, imageLoader,
    callback, adsCallbacks) {

    override fun getTrackingId(): String? {
        if(TrackingManager.isMissingOrInactive(trackable)) {
            return "glossary"
        }
        return null
    }

    /**
     * It records a link click when the listener has an ad slot, using the slot's body and summary.
     * It then sends a tap event whose name is built from a template and the link string s, with
     * TTC conception parameters derived from d.spanCount.
     */
    override fun openLink(d: DelegatingListener, s: String) {
        trackable.apply {
            if(TrackingManager.isMissingOrInactive(this)) {
                val analytics = TrackingManager.getInstance(itemView.context)
                if (d.adSlot != null) {
                    analytics.trackLinkClickSimple(this, d.adSlot!!.body, "glossary", d.adSlot!!.summary)
                }
                val conceptionType = TrackingHelper.getConceptionType(d.spanCount)

                // The event is sent only when the check also passes for the ad slot.
                if(TrackingManager.isMissingOrInactive(d.adSlot)) {
                    val params = analytics.buildConceptionParams("TTC","TTC_feed",conceptionType)
                    analytics.dispatchEvent(null, TrackingHelper.formatTemplate("Glossary_^1_tap",s), params)
                }
            }
        }
    }

    /**
     * url is read on each call, so the description reflects whatever link the holder holds at that
     * moment, as glossary_ followed by the url.
     */
    override fun getTrackingEvent(): Impression {

        return Impression(
            impressionId = "glossary",
            elementId = "1e384f54acc440478bebd74ff24d92d4",
            elementType = "glossary",
            elementDescription = String.format(
                Locale.US,
                "%s_%s",
                "glossary",
                url
            ),
            properties = trackable.action2
        )
    }

}
