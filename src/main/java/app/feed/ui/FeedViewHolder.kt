/*
 * Hosts a vertical nested article list inside a feed card and reports impressions for it through
 * Trackable. The inner RecyclerView, its layout manager, its divider decoration and its
 * ArticleListAdapter are set up once in init, and the adapter is kept as a property.
 */
package app.feed.ui

import app.article.adapter.FeedActionListener as SectionCallbacks
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import articlelist.ArticleListAdapter
import com.zennezo.R
import com.zennezo.ui.fragment.TtcFeedFragment
import app.decor.LineDecoration
import app.imageloader.ImageLoader
import impression.Impression
import impression.Trackable
import app.tracking4.TrackingManager

class FeedViewHolder(itemView: View, imageLoader: ImageLoader, callback: SectionCallbacks,
                     val trackable: TtcFeedFragment):
    RecyclerView.ViewHolder(itemView), Trackable {

    val adapter:ArticleListAdapter
    var feedId: String? = null
    var feedName: String

    init {
        feedName = "article_list"
        itemView.clipToOutline = true

        val ctx = itemView.context

        val recyclerView = itemView.findViewById<RecyclerView>(R.id.content_feed).apply {
            layoutManager = LinearLayoutManager(ctx)
            addItemDecoration(LineDecoration(ctx, LinearLayoutManager.VERTICAL))
        }
        adapter = ArticleListAdapter(itemView.context, imageLoader, callback)
        recyclerView.adapter = adapter
    }

    override fun getTrackingId(): String? {
        val trackable = trackable.article
        // The id is returned only while TrackingManager reports the fragment's article as missing
        // or inactive; otherwise it is null.
        if (TrackingManager.isMissingOrInactive(trackable)) {
            return feedName
        }
        return null
    }
    override fun getTrackingEvent(): Impression {
        return Impression(feedName, "YOUR_SOURCE_ID", "feed", feedId, trackable.action2)
    }

    companion object {
        @JvmField
        val DEFAULT_TYPE = 0
    }
}
