/*
 * Binds a resources message card on the TTC feed and tracks it. bindMessage runs the base binding
 * first. It then derives a hash-based tracking id and a sanitized label from the card name, and
 * prepares a pending scroll-reach event when a click listener is set. The id is gated on
 * TrackingManager.isMissingOrInactive for the fragment.
 */
package app.feed.ui

import android.text.Spannable
import android.view.View
import app.article.ArticleMetadata
import app.tracking4.ScrollReachTtc
import app.tracking4.TrackingHelper
import app.tracking4.TrackingHub
import app.tracking4.TrackingManager
import com.zennezo.ui.fragment.TtcFeedFragment
import impression.Impression
import java.util.Locale
import java.util.Objects
import app.article.adapter.FeedActionListener as SectionCallbacks

class ResourcesHolder(itemView: View,
            callback: SectionCallbacks,
            private val trackable: TtcFeedFragment
) : MessageHolder(itemView, callback, trackable) {

    // "resources_<resource name>"
    private var resourceLabel: String? = null
    private var trackingId: String? = null

    init {
        // The inherited analytics field is set to TrackingHub when the holder is created.
        analytics = TrackingHub.getInstance(itemView.context)
    }

    override fun getTrackingId(): String? {
        if(TrackingManager.isMissingOrInactive(trackable)) {
            return trackingId
        }
        return null
    }

    override fun bindMessage(card: ArticleMetadata, text: Spannable) {
        super.bindMessage(card, text)
        val name = card.name
        // Objects.hash with one argument gives 31 plus the name's hashCode. A null name therefore
        // yields "resources31", a negative hash yields an id such as "resources-5", and names that
        // share a hash share an id.
        val hash = Objects.hash(name)
        trackingId =  "resources$hash"

        // "resources_<resource name>"
        resourceLabel = TrackingHelper.sanitizeEventName(
            String.format(Locale.US,
                "resources_%s",
                name))

        // Without a click listener, pending keeps whatever an earlier bind stored.
        clickListener?.let { d ->
            pending = ScrollReachTtc(
                ad = d.adSlot,
                ttc = d.spanCount,
                item = card.kind,
                1)
        }
    }

    override fun getTrackingEvent(): Impression {

        return Impression(
            impressionId = trackingId!!,
            elementId = "1e384f54acc440478bebd74ff24d92d4",
            elementType = "resources",
            elementDescription = resourceLabel,
            properties = trackable.action2
        )
    }

}
