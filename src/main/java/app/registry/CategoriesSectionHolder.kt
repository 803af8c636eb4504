/*
 * Shows one category section as a grid inside a feed row and reports it as an impression. The
 * constructor sets up the grid and adapter once. bindSection then fills the adapter and records
 * pageId, which getTrackingEvent reads, so an impression built before the first bind carries a
 * null page id. getTrackingId returns an id only when the page context is displayable.
 */
package app.registry

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.ContentGroup
import app.adapter2.HashedItem
import app.adapter2.MixedContentAdapter
import app.adapter2.TextItem
import app.article.adapter.FeedActionListener
import app.imageloader.ImageLoader
import app.tracking4.ContentItem
import app.tracking4.TrackingHelper
import com.zennezo.ui.feeding.FeedingSpanLookup
import com.zennezo.ui.feeding.GridSpacingDecoration
import impression.Impression
import impression.Trackable
import java.util.Locale

class CategoriesSectionHolder(
    root: View,
    imageLoader: ImageLoader,
    callback: FeedActionListener,
    val pageContext: ContentItem?
) : RecyclerView.ViewHolder(root), Trackable {

    val adapter: MixedContentAdapter

    var pageId: String? = null

    init {
        val recyclerView = root.findViewById<RecyclerView>(android.R.id.list)
        val context = root.context
        // The same span count goes to the layout manager, the span lookup and the spacing
        // decoration, so all three agree on the number of columns.
        val spanCount = context.getResources()
            .getInteger(2131492979)
        val layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.setSpanSizeLookup(FeedingSpanLookup(spanCount, 1))
        recyclerView.setLayoutManager(layoutManager)
        val res = root.getResources()
        val spacing = res.getDimensionPixelSize(2131166863)
        val contentMargins = res.getDimensionPixelSize(2131166864)
        recyclerView.addItemDecoration(
            GridSpacingDecoration(spanCount, spacing, contentMargins, 1)
        )
        adapter = MixedContentAdapter(context, imageLoader, callback, 5)
        recyclerView.setAdapter(adapter)
    }

    override fun getTrackingId(): String? =
        if (pageContext?.isDisplayable == true) "categories" else null

    fun bindSection(section: ContentGroup) {
        val title = section.title ?: ""
        // A title of "Baby Gear" gives "categories_" followed by whatever sanitizeEventName
        // returns for it. A null title is sanitized as an empty string.
        pageId = String.format(Locale.US, "categories_%s", TrackingHelper.sanitizeEventName(title))
        // The list is rebuilt only when a section that is not equal to the current one arrives
        // (type 5 keeps the bound section in secondaryItems; its rows are in items).
        // Rebinding an equal section keeps the adapter's items and skips the diff.
        if (adapter.secondaryItems as ContentGroup? != section) {
            adapter.secondaryItems = section
            // The old list is captured before items is replaced, so submitLists can compare the
            // old rows with the new ones.
            val oldItems = adapter.items
            val newItems = ArrayList<Any>()
            val group = adapter.secondaryItems as ContentGroup?
            if (group != null) {
                // Section header followed by one entry per category
                newItems.add(TextItem(0, group.title, null, 0, 0))
                // The section's items must be non-null once a section is bound, or the !! throws.
                for (item in group.items!!) {
                    newItems.add(HashedItem(1, item))
                }
            }
            adapter.items = newItems
            adapter.submitLists(oldItems as List<*>?, newItems)
        }
    }

    override fun getTrackingEvent(): Impression {
        val refLabel = pageContext?.label
        val refAction2 = pageContext?.action2
        return Impression("categories", refLabel, "categories", pageId, refAction2)
    }
}
