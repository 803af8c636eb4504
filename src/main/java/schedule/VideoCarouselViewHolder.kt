package schedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.article.adapter.FeedActionListener
import app.imageloader.ImageLoader
import app.tracking4.ContentItem
import com.zennezo.R
import com.zennezo.ui.fragment.ItemCallback
import content.articles.ArticleMeta
import content.articles.ArticleWidgetGroup
import impression.Impression
import impression.Trackable

/**
 * The home feeds' promo module: the scheduled promo widget (an ArticleWidgetGroup that the promo
 * widget loader fetched for the module the schedule picked) shown as its title over a horizontal
 * row of its links. A tap on a link opens its url through the feed's [listener] (openLink).
 *
 * [imageLoader] and [itemCallback] are the feed adapter's image loader and ad/lifecycle host,
 * handed to every feed row; a row of plain links needs neither.
 */
class VideoCarouselViewHolder(
    itemView: View,
    @JvmField val imageLoader: ImageLoader,
    @JvmField val listener: FeedActionListener?,
    @JvmField val itemCallback: ItemCallback?,
    private val trackable: ContentItem
) : RecyclerView.ViewHolder(itemView), Trackable {

    private val titleView: TextView = itemView.findViewById(R.id.carousel_title)
    private val iconView: View = itemView.findViewById(android.R.id.icon)
    private val links: RecyclerView = itemView.findViewById(R.id.videos_carousel)
    private val adapter = LinkAdapter()

    /** The widget shown, null before the first bind or when there is none. */
    @JvmField
    var group: ArticleWidgetGroup? = null

    init {
        links.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        links.adapter = adapter
    }

    /**
     * Shows [group]'s title and its displayable links; the links are rebuilt only when the
     * widget changed. A null widget hides the row's content.
     */
    fun bind(group: ArticleWidgetGroup?) {
        if (this.group == group && group != null) {
            return
        }
        this.group = group
        titleView.text = group?.title
        val items = ArrayList<ArticleMeta>()
        group?.items?.forEach { meta ->
            if (meta.isDisplayable()) {
                items.add(meta)
            }
        }
        adapter.setLinks(items)
        val visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        links.visibility = visibility
        iconView.visibility = visibility
    }

    /** Reported only while the screen tracks impressions and a widget is shown. */
    override fun getTrackingId(): String? {
        val group = group ?: return null
        return if (trackable.isDisplayable()) "promo_module_" + (group.id ?: group.name) else null
    }

    override fun getTrackingEvent(): Impression? {
        val group = group ?: return null
        return Impression(
            impressionId = "promo_module",
            elementId = group.id,
            elementType = "promo_module",
            elementDescription = group.title,
            properties = trackable.getAction2()
        )
    }

    /** One text row per link; the row's tag is its ArticleMeta. */
    private inner class LinkAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
        private var items: List<ArticleMeta> = emptyList()

        fun setLinks(links: List<ArticleMeta>) {
            items = links
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_1, parent, false)
            view.setOnClickListener(this)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val meta = items[position]
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = meta.name
            holder.itemView.tag = meta
        }

        override fun onClick(v: View) {
            val meta = v.tag as? ArticleMeta ?: return
            listener?.openLink(meta.value)
        }
    }
}
