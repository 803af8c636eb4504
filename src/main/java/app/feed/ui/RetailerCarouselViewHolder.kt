/*
 * Shows an ArticleGroup as a titled horizontal carousel of its sections, with a position label
 * when there are two or more. bind sets the title, rebuilds the MixedContentAdapter's items only
 * when the section list differs, and resets the label to the first page. A scroll listener built
 * with this holder is added on attach and removed on detach. The container found by
 * lookupContainer stays cached until recycle.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.AttachListener
import app.adapter2.MixedContentAdapter
import app.adapter2.KeyedItem2
import app.article.adapter.FeedActionListener
import app.imageloader.ImageLoader
import app.tracking4.ContentItem
import app.visibility.ContainerLocator
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import content.articles.ArticleGroup
import impression.Impression
import impression.Trackable

class RetailerCarouselViewHolder(
    itemView: View,
    imageLoader: ImageLoader,
    callback: FeedActionListener,
    private val trackable: ContentItem,
) : RecyclerView.ViewHolder(itemView), AttachListener, ContainerLocator,
View.OnClickListener, Recyclable, Trackable {

    private val titleText: TextView
    private val pageCountText: TextView
    private val pageCountFormat: String
    private val recyclerView: RecyclerView
    private val adapter: MixedContentAdapter
    val layoutManager: LinearLayoutManager
    private val scrollListener: ItemScrollListener

    private var container: View? = null

    init {
        val context = itemView.context
        titleText = itemView.findViewById(R.id.title)
        pageCountText = itemView.findViewById(R.id.label)
        // Read once per holder; updatePageCount fills it with the one-based position and the item
        // count.
        pageCountFormat = context.getString(R.string.large_numeric_percentage_format)
        recyclerView = itemView.findViewById(R.id.carousel_list)
        // The adapter is set on the list in bind, not here, so the list has no adapter until the
        // first bind with a non-null group.
        adapter = MixedContentAdapter(context, callback, imageLoader)
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        scrollListener = ItemScrollListener(this)
        itemView.setOnClickListener(this)
    }

    /**
     * On the first call this walks up from view to the ancestor with id container and caches it.
     * The !! throws if no such ancestor exists.
     */
    override fun lookupContainer(view: View) =
        container ?: CommonUtils.findAncestorWithId(R.id.container, view).also {
            container = it
        }!!

    override fun onAttached() {
        recyclerView?.addOnScrollListener(scrollListener)
    }

    override fun onDetached() {
        recyclerView?.removeOnScrollListener(scrollListener)
    }

    override fun onClick(view: View) {
    }

    /**
     * Clearing the cache makes the next lookupContainer call search again from the holder's new
     * position in the view tree.
     */
    override fun recycle() {
        container = null
    }

    override fun getTrackingId(): String? {
        if (trackable.isDisplayable()) {
            return "retailer_carousel"
        }
        return null
    }

    override fun getTrackingEvent(): Impression {
        return Impression(
            "retailer_carousel",
            trackable.label,
            "retailer_carousel",
            "retailer_carousel",
            trackable.action2
        )
    }

    fun bind(item: ArticleGroup?) {
        // A null group returns early and leaves the previous title, items and label in place.
        if (item == null) {
            return
        }
        titleText.text = item.title
        val sectionList = item.items.toList()
        // Rebuild the adapter items only when the sections have changed
        if (adapter.secondaryItems != sectionList) {
            adapter.secondaryItems = sectionList
            val oldItems = adapter.items
            val newItems = ArrayList<KeyedItem2>()
            for (section in sectionList) {
                newItems.add(KeyedItem2(section))
            }
            adapter.items = newItems
            adapter.submitLists(oldItems as List<*>?, newItems)
        }
        recyclerView?.adapter = adapter
        val count = item.items.size
        if (count > 1) {
            pageCountText.visibility = View.VISIBLE
            updatePageCount(0)
        } else {
            pageCountText.visibility = View.GONE
        }
    }

    fun updatePageCount(position: Int) {
        // Counts the adapter's wrapped items, one per section. Example: position 0 with 3 sections
        // passes 1 and 3 to the format.
        val count = (adapter.items as List<*>).size
        pageCountText.text = String.format(
            pageCountFormat,
            position + 1,
            count,
        )
    }
}
