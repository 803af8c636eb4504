/*
 * Holds an image card's views and resolves the card's enclosing container for visibility lookups.
 * Clicks are taken but do nothing. The container is found once, cached, and dropped by recycle, so
 * a reused holder searches again for its new position in the layout.
 */
package app.feed.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.article.adapter.FeedActionListener
import app.imageloader.ImageLoader
import app.visibility.ContainerLocator
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable

class ImageViewHolder(
        @JvmField val callback: FeedActionListener,
        itemView: View,
        val imageLoader: ImageLoader
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, Recyclable, ContainerLocator {

    /**
     * Views
     */
    val imageView: ImageView
    val titleView: TextView
    val subtitleView: TextView

    var containerView: View? = null

    init {
        itemView.setOnClickListener(this)
        imageView = itemView.findViewById(R.id.image5)
        titleView = itemView.findViewById(R.id.title)
        subtitleView = itemView.findViewById(R.id.subtitle)
    }

    override fun onClick(view: View) {
        // Clicks are consumed without further action
    }

    override fun lookupContainer(view: View): View {
        var v = containerView
        // The ancestor search runs only on a cache miss. The passed view is the starting point, so
        // the first call decides which container is cached.
        if(v == null) {
            v = CommonUtils.findAncestorWithId(R.id.content_divider, view)
            containerView = v
        }
        // If the search found no ancestor with content_divider, the !! throws
        // NullPointerException.
        return v!!
    }

    /**
     * Clearing the cache stops a recycled holder from returning the container of its previous
     * item.
     */
    override fun recycle() {
        containerView = null
    }
}
