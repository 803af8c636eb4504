/*
 * Hosts a nested vertical list of feed entries inside one card and reports it as a trackable
 * impression. The constructor wires a FeedAdapter with the image loader, the feed mode and an
 * optional listener. bindFeed then sets the adapter's data and derives the tracking id, list name
 * and list type from the title and feed mode. The feed mode picks between the article-list names
 * and the plain feed names.
 */
package app.feed.ui

import android.text.Spannable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.AdPlacement
import app.delegate.DelegatingListener
import app.imageloader.ImageLoader
import app.tracking4.TrackingHelper
import com.zennezo.ui.fragment.BaseCallbackFragment
import impression.Impression
import impression.Trackable
import java.util.Locale
import app.decor.EdgeItemDecoration
import com.zennezo.R

class FeedListHolder(itemView: View,
                     imageLoader: ImageLoader,
                     listener: DelegatingListener?,
                     private val feedMode: AdPlacement,
                     private val trackable: BaseCallbackFragment
) : RecyclerView.ViewHolder(itemView), Trackable {

    /**
     * Until bindFeed runs, impressions use these defaults: id "feed", an empty type and a null
     * name.
     */
    private var feedId = "feed"
    private var listName: String? = null
    private var listType = ""
    private val adapter: FeedAdapter

    init {
        // The card's children are clipped to its outline, so nested rows cannot draw past the
        // card's shape.
        itemView.clipToOutline = true
        val context = itemView.context
        val rv = itemView.findViewById<RecyclerView>(R.id.feed_recycler_view)
        rv.layoutManager = LinearLayoutManager(context)
        val spacing = context.resources
                .getDimensionPixelSize(R.dimen.list_item_inner_margin)
        rv.addItemDecoration(EdgeItemDecoration(0, spacing, 0, 0))
        adapter = FeedAdapter(context, imageLoader, feedMode)
        adapter.listener = listener
        rv.adapter = adapter
    }

    /**
     * Unlike the other holders here, this one gates its id on trackable.isDisplayable().
     */
    override fun getTrackingId(): String? {
        return if(trackable.isDisplayable()) feedId else null
    }

    override fun getTrackingEvent(): Impression {
        return Impression(
            impressionId = feedId,
            elementId = trackable.label,
            elementType = listType,
            elementDescription = listName,
            properties = trackable.action2
        )
    }

    fun bindFeed(title: String?, query: CharSequence?, data: List<*>?) {
        // The !! throws if sanitizeEventName returns null. For a sanitized title s, feedId becomes
        // "feed" followed by s, and listName becomes article_list_s in TRYING_TO_CONCEIVE mode and
        // list_s otherwise.
        val sanitized = TrackingHelper.sanitizeEventName(title ?: "")!!
        feedId = "feed$sanitized"
        listName = String.format(
            Locale.US,
            if(feedMode == AdPlacement.TRYING_TO_CONCEIVE) "article_list_%s" else "list_%s",
            sanitized)
        listType = if(feedMode == AdPlacement.TRYING_TO_CONCEIVE) "article_list" else "feed"

        adapter.query = title
        // A null query passes the cast. A non-null query must already be a Spannable, or the cast
        // throws.
        adapter.highlight = query as Spannable?
        @Suppress("UNCHECKED_CAST") adapter.setData(data as List<app.ads2.ContentEntry>?, null, null)
    }

}
