/*
 * Shows a horizontal list of recently viewed entries inside a feed row. Construction sets up the
 * layout manager, the adapter, the item spacing, a feed controller built from the source item, and
 * a visibility tracker that reports back to this holder. setItems replaces the adapter's entries,
 * rebuilds the CategoryItem wrappers, and hands the old and new lists to the adapter to compare.
 * The scroll listener is registered only between onAttached and onDetached. The container view
 * lookup is cached until recycle clears it.
 */
package app.feed.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.TimedEntry
import app.adapter2.AttachListener
import app.adapter2.CategoryItem
import app.adapter2.MixedContentAdapter
import app.delegate.DelegatingListener
import app.imageloader.ImageLoader
import app.tracking4.FeedController
import app.tracking4.FeedSection
import app.tracking4.TrackingManager
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker
import com.zennezo.R
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import impression.Impression
import impression.Trackable
import java.util.Collections

class RecentlyViewedViewHolder(
    view: View,
    imageLoader: ImageLoader,
    @JvmField val sourceItem: DelegatingListener?,
    val trackable: BaseCallbackFragment
) : RecyclerView.ViewHolder(view), AttachListener, ContainerLocator, VisibilityListener, Recyclable,
    Trackable {

    /**
     * A single listener instance is created with this holder and 2. Because the same object is
     * added and removed, removeOnScrollListener matches it.
     */
    val scrollListener = ScrollListener(this, 2)
    @JvmField val recentlyViewedStore: TrackingManager =
        TrackingManager.getInstance(view.context)
    val recyclerView: RecyclerView = view.findViewById(android.R.id.list)
    val adapter: MixedContentAdapter
    val tracker: FeedController?

    init {
        recyclerView.layoutManager = LinearLayoutManager(view.context,
            RecyclerView.HORIZONTAL, false)
        adapter = MixedContentAdapter(view.context, imageLoader, sourceItem!!)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpacingItemDecoration(view.context))
        // The controller is built from the source item's subtitle and label.
        tracker = if (sourceItem != null) {
            FeedController.getOrCreate(
                view.context,
                sourceItem.getSubtitle2(),
                sourceItem.getLabel2()
            )
        } else {
            null
        }
        // The tracker starts here, once for each holder rather than on each bind, with 0.1 as its
        // minimum visible ratio, and it calls onVisibilityChange on this holder.
        val visibilityWatcher = VisibilityTracker(view, this)
        visibilityWatcher.setMinVisibleRatio(0.1f)
        visibilityWatcher.listener = this
        visibilityWatcher.start()
    }

    override fun getTrackingId(): String? = if (trackable.isDisplayable()) "recently_viewed" else null

    override fun onAttached() {
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onDetached() {
        recyclerView.removeOnScrollListener(scrollListener)
    }

    var containerView: View? = null

    override fun lookupContainer(view: View): View? {
        // The ancestor search runs on the first call and after recycle. A null result is not
        // cached, so the next call searches again.
        if (containerView == null) {
            containerView = CommonUtils.findAncestorWithId(R.id.recently_viewed_container, view)
        }
        return containerView
    }

    @Suppress("UNCHECKED_CAST")
    fun setItems(items: ArrayList<TimedEntry>?) {
        val recyclerView = recyclerView
        // This is read before the update. If the list was already at its start, it scrolls back to
        // position 0 afterwards so entries added at the front are visible. If the user had
        // scrolled, the position is kept.
        val canScrollLeft = recyclerView.canScrollHorizontally(-1)
        val adapter = adapter
        // This is the adapter's own list, which is changed in place below.
        val currentItems = adapter.items as ArrayList<TimedEntry>
        // Comparison is by contents. A list equal to the current one skips the rebuild, which also
        // keeps clear() from emptying a list the caller passed back to the adapter.
        if (currentItems != items) {
            currentItems.clear()
            if (items != null) {
                currentItems.addAll(items)
            }
            // The previous wrappers are captured before they are replaced so submitLists can
            // compare old and new. A null list is treated as empty.
            val oldItems = adapter.secondaryItems as List<*>? ?: Collections.emptyList<Any>()
            val newItems = ArrayList<CategoryItem>()
            for (dto in currentItems) {
                val item = CategoryItem(dto)
                newItems.add(item)
            }
            adapter.secondaryItems = newItems
            adapter.submitLists(oldItems, newItems)
        }
        if (!canScrollLeft) {
            recyclerView.scrollToPosition(0)
        }
    }

    override fun onVisibilityChange(view: View, visible: Boolean) {
        val tracker = tracker
        val item = sourceItem
        // Visibility is reported only when a controller exists and the source item is displayable.
        // The report is tagged RECENTLY_VIEWED.
        if (tracker != null && item != null && item.isDisplayable()) {
            tracker.refreshSection(FeedSection.RECENTLY_VIEWED, visible, null)
        }
    }

    override fun recycle() {
        // The cached container is cleared so a reused holder looks its container up again from the
        // new view.
        containerView = null
    }

    override fun getTrackingEvent(): Impression {
        val fragment = trackable
        return Impression(
            "recently_viewed",
            fragment.label,
            "recently_viewed",
            "recently_viewed",
            fragment.action2
        )
    }
}
