/*
 * Extends FeedAdapter5 with two extra row types. Type 5 is a description header bound from query
 * and highlight, and type 6 is an action row whose holder class depends on feedMode. Every other
 * view type falls through to the base adapter.
 */
package app.feed.ui

import app.adapter2.FeedAdapter5
import app.adapter2.PositionItem
import app.adapter2.ComparableItem
import app.ads2.AdPlacement
import android.content.Context
import android.text.Spannable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.zennezo.R
import app.imageloader.ImageLoader
import java.util.Objects

class FeedAdapter(context: Context, imageLoader: ImageLoader, val feedMode: AdPlacement):
        FeedAdapter5(context, imageLoader, StatusViews.toFeedIndex(feedMode)) {

    var query:String? = null
    var highlight: Spannable? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType) {
            5 -> {
                val d = holder as DescriptionViewHolder
                d.bind(highlight, query)
            }
            // Action rows get nothing bound per position.
            6 -> { }
            else -> super.onBindViewHolder(holder, position)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = inflater
        return when (viewType) {
            5 -> {
                val view = inflater.inflate(R.layout.list_description, parent, false)
                DescriptionViewHolder(view, listener)
            }
            6 -> {
                // TWINS uses ActionButtonHolder and every other placement uses ActionViewHolder2,
                // both with the same layout.
                if (feedMode == AdPlacement.TWINS) {
                    val view = inflater.inflate(R.layout.action_create_list_item, parent, false)
                    ActionButtonHolder(view, listener)
                } else {
                    val view = inflater.inflate(R.layout.action_create_list_item, parent, false)
                    ActionViewHolder2(view, listener)

                }
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun buildDisplayItems(): ArrayList<ComparableItem> {
        val items = super.buildDisplayItems()

        // The header's id is the hash of query and highlight, so it changes whenever either
        // changes. With both null, Objects.hash gives 31 * (31 * 1 + 0) + 0 = 961.
        items.add(0, PositionItem(5, Objects.hash(query, highlight).toLong(), null))

        if (items.isNotEmpty()) {
            b_2.u(6, null, 6L, items)
        }

        return items
    }
}
