package app.offer.holder

import android.view.View
import app.imageloader.ImageLoaderImpl
import impression.Impression
import impression.Trackable

class CustomFieldHolder(
    view: View,
    imageLoader: ImageLoaderImpl
) : BaseOfferViewHolder(view, imageLoader), Trackable {

    override val fieldId: String?
        get() = offer?.id

    /**
     * Throws if no offer is bound, because fieldId comes straight from offer?.id.
     */
    override fun createDescriptor(): Impression {
        return Impression(fieldId!!, null, null, null, null)
    }
}
