package app.linkcard

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ObjectClickListener
import app.imageloader.ImageLoader
import app.linkpreview.model.LinkPreview
import app.linkpreview.model.PreviewImage
import com.zennezo.R

/**
 * The link card under a message being written (EventViewHolder's inflated link stub): a bare URL
 * while its preview loads (the caller sets [url] and the views), then the loaded [LinkPreview]
 * through [bind]. The views are those of the tree's link preview card (link_preview_*). A tap on
 * the title opens the link and a tap on the action view removes the card; both go to [listener]
 * with the bound preview, and do nothing while only a URL is shown.
 */
class LinkCardViewHolder(
    itemView: View,
    val imageLoader: ImageLoader,
    val listener: ObjectClickListener
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    @JvmField val imageView: ImageView = itemView.findViewById(R.id.link_preview_icon)
    @JvmField val hostView: TextView = itemView.findViewById(R.id.link_preview_domain)
    @JvmField val urlView: TextView = itemView.findViewById(R.id.link_preview_title)
    @JvmField val descriptionView: TextView = itemView.findViewById(R.id.link_preview_description)
    @JvmField val actionView: View = itemView.findViewById(R.id.link_preview_close)

    /** The URL shown; the caller resets the card when another URL starts loading. */
    @JvmField var url: String? = null

    /** The bound preview; null while only the URL is shown. */
    @JvmField var preview: LinkPreview? = null

    init {
        urlView.setOnClickListener(this)
        actionView.setOnClickListener(this)
    }

    /** Shows a loaded preview: site, title, description (hidden when empty) and its image. */
    fun bind(preview: LinkPreview) {
        if (this.preview == preview) {
            return
        }
        this.preview = preview
        url = preview.url
        loadImage(imageView, preview.image, true)
        hostView.text = preview.site
        urlView.text = preview.title
        val description = preview.description
        descriptionView.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        descriptionView.text = description
    }

    /**
     * Puts [image] into [view]. Without an image, a loaded preview ([hideIfMissing]) hides the view
     * and a loading card shows the placeholder.
     */
    fun loadImage(view: ImageView, image: PreviewImage?, hideIfMissing: Boolean) {
        if (image == null && hideIfMissing) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        if (image == null) {
            imageLoader.loadInto(view)
            view.setImageResource(R.drawable.placeholder_community_rect)
        } else {
            imageLoader.loadUrl(image.url)
                .centerInside()
                .placeholder(R.drawable.placeholder_community_rect)
                .error(R.drawable.placeholder_community_rect)
                .into(view)
        }
    }

    override fun onClick(view: View) {
        val bound = preview ?: return
        if (view === actionView) {
            listener.onItemAction(view, bound)
        } else {
            listener.onItemClick2(view, bound)
        }
    }
}
