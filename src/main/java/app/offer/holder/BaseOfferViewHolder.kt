/*
 * Shows an Offer's title, description, logo, secondary image and primary call-to-action text in a
 * RecyclerView item, and hides each text or image view whose content is empty or missing.
 * bindOffer keeps the last offer it bound and does nothing when an equal offer is bound again.
 * Subclasses can compare against offer before calling super to tell whether a real rebind
 * happened.
 */
package app.offer.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.forms2.Offer
import app.imageloader.ImageLoaderImpl
import com.zennezo.R

abstract class BaseOfferViewHolder(itemView: View, val imageLoader: ImageLoaderImpl) :
    RecyclerView.ViewHolder(itemView) {

    protected val nameView: TextView = itemView.findViewById(R.id.name)
    protected val descriptionView: TextView = itemView.findViewById(R.id.description)
    protected val logoView: ImageView = itemView.findViewById(R.id.logo)
    protected val secondaryImageView: ImageView = itemView.findViewById(R.id.image)
    protected val footerView: TextView = itemView.findViewById(R.id.footer)

    var offer: Offer? = null

    open fun bindOffer(offer: Offer) {
        // Offers are compared with equals, not by reference, so an equal offer rebound after a
        // data refresh causes no view updates or image reloads.
        if (this.offer != offer) {
            this.offer = offer
            val name = offer.title
            nameView.text = name
            nameView.isVisible = nameView.text.isNotEmpty()
            val desc = offer.description
            descriptionView.text = desc
            descriptionView.isVisible = !descriptionView.text.isEmpty()
            val logoUrl = offer.logoUrl
            // The logo is hidden when its URL is null or empty, but the load below is still
            // requested with that URL.
            logoView.isVisible = !(logoUrl == null || logoUrl.isEmpty())
            logoView.contentDescription = offer.logoAltText
            imageLoader.loadUrl(offer.logoUrl).into(logoView)
            val imgUrl = offer.imageUrl
            secondaryImageView.isVisible = !(imgUrl == null || imgUrl.isEmpty())
            imageLoader.loadUrl(offer.imageUrl).into(secondaryImageView)
            val ctaName = offer.primaryCta.text
            footerView.text = ctaName
        }
    }
}
