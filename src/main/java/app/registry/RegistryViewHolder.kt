/*
 * Binds one registry row of a RecyclerView (title, action text and icon). Clicks on the action
 * view go to the feed callback with the bound item's text and a URL held in the view's tag.
 */
package app.registry

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.article.adapter.FeedActionListener as SectionCallbacks
import app.imageloader.ImageLoader
import com.zennezo.R
import content.articles.ArticleFootnote

class RegistryViewHolder(
    root: View,
    val imageLoader: ImageLoader,
    val callback: SectionCallbacks
) : RecyclerView.ViewHolder(root), View.OnClickListener {

    val titleView: TextView = root.findViewById(R.id.title)
    val actionView: TextView = root.findViewById(R.id.action)
    val imageView: ImageView = root.findViewById(R.id.icon)
    var item: ArticleFootnote? = null

    init {
        actionView.setOnClickListener(this)
    }

    /**
     * Does nothing unless the tag holds a non-empty URL, the click came from the action view and
     * item has been set.
     */
    override fun onClick(v: View) {
        // The url is stored as a view tag under this resource key
        val url = v.getTag(2131624858) as String?
        if (null != url && url.isNotEmpty()) {
            val viewId = v.id
            if (viewId == R.id.action) {
                val item = item
                if (item != null) {
                    callback.onTagClick(v, item.text, url)
                }
            }
        }
    }
}
