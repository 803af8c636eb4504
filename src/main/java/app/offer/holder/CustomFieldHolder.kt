package app.offer.holder

import android.view.View
import app.imageloader.ImageLoaderImpl
import com.zennezo.R
import impression.Impression
import impression.Trackable

class CustomFieldHolder(
    view: View,
    imageLoader: ImageLoaderImpl
) : BaseOfferViewHolder(view, imageLoader), Trackable {

    /** The bounty's call-to-action button. */
    val ctaView: View = view.findViewById(R.id.cta_button)

    override fun getTrackingId(): String? = offer?.id

    /**
     * Throws if no offer is bound, because the id comes straight from offer?.id.
     */
    override fun getTrackingEvent(): Impression {
        return Impression(getTrackingId()!!, null, null, null, null)
    }
}
