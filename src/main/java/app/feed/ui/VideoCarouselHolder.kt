/*
 * Binds a horizontally scrolling carousel of content entries inside a feed row. setItems drops
 * entries whose key repeats, sorts the rest with the comparator and hands them to updateAdapter,
 * which wraps each entry in a KeyedItem and submits the old and new lists to the adapter.
 * setSortOrder shares a new sort key with the comparator and the overlay decoration and re-sorts
 * the stored list. The scroll listener is registered only between onAttached and onDetached, and
 * cachedContainer holds the ancestor lookup until recycle clears it.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.ContentEntry
import app.ads2.ContentSource
import app.ads2.StringPairArray
import app.ads2.VideoEntry
import content.articles.ArticleLink
import app.adapter2.AttachListener
import app.adapter2.ItemComparator
import app.adapter2.KeyedItem
import app.adapter2.MixedContentAdapter
import app.article.adapter.FeedActionListener
import app.decor.VideoOverlayDecoration
import app.imageloader.ImageLoader
import app.tracking4.ContentItem
import app.tracking4.FeedController
import app.tracking4.FeedSection
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import impression.Impression
import impression.Trackable
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet

/**
 * A ViewHolder for the video carousel section.
 */
open class VideoCarouselHolder(
        itemView: View,
        titleRes: Int,
        @JvmField val contentSource: FeedActionListener?,
        trackVisibility: Boolean,
        imageLoader: ImageLoader,
        @JvmField val dataSource: ContentItem
) : RecyclerView.ViewHolder(itemView), ContainerLocator,
        VisibilityListener, Recyclable, AttachListener, Trackable {
    @JvmField val layoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
    @JvmField val recyclerView: RecyclerView
    @JvmField val adapter: MixedContentAdapter
    @JvmField val itemDecoration: VideoOverlayDecoration
    @JvmField val scrollListener: ScrollListener
    @JvmField val comparator: ItemComparator

    @JvmField var visibilityTracker: FeedController? = null

    @JvmField var items: List<ContentEntry>? = null
    @JvmField var sortedItems: ArrayList<ContentEntry>? = null
    @JvmField var sortKey: StringPairArray? = null

    @JvmField var visible = false
    @JvmField var cachedContainer: View? = null

    init {
        itemView.findViewById<TextView>(R.id.section_title).setText(titleRes)
        val context = itemView.context
        recyclerView = itemView.findViewById(R.id.items)
        recyclerView.layoutManager = layoutManager
        adapter = MixedContentAdapter(context, imageLoader, contentSource, 4)
        recyclerView.adapter = adapter

        val resources = context.resources

        val playMarginLeft: Int =
                resources.getDimensionPixelOffset(2131166640)
        val playMarginRight: Int =
                resources.getDimensionPixelOffset(2131166641)

        itemDecoration = VideoOverlayDecoration(
                context, playMarginLeft, playMarginRight)
        recyclerView.addItemDecoration(itemDecoration)

        // spacingResId is open, so a subclass override is read here during construction, before
        // the subclass's own initialisers have run; an override must not depend on subclass state.
        val spacingResId = spacingResId
        val spacing = itemView.resources.getDimensionPixelSize(spacingResId)
        recyclerView.addItemDecoration(EdgeSpacingItemDecoration(
                this, spacing, 2))

        scrollListener = ScrollListener(
                this, 3)
        comparator = ItemComparator(2)

        // When trackVisibility is false, no VisibilityTracker is started and visibilityTracker
        // stays null, so onVisibilityChange does nothing.
        if (trackVisibility) {
            // Without a content source the tracker still starts, but visibilityTracker is null, so
            // its reports are dropped.
            visibilityTracker = if (contentSource != null) FeedController.getOrCreate(
                    itemView.context, contentSource.subtitle2, contentSource.label2) else null
            val tracker = VisibilityTracker(itemView, this)
            tracker.setMinVisibleRatio(0.1f)
            tracker.listener = this
            tracker.start()
        }
    }

    final override fun getTrackingId(): String? {
        return if (dataSource.isDisplayable) "recommended_videos" else null
    }

    final override fun getTrackingEvent(): Impression {
        val label = dataSource.label
        val action = dataSource.action2
        return Impression("recommended_videos",
                label, "recommended_videos",
                "video_carousel", action)
    }

    /**
     * The resource id of spacing between cards.
     */
    @get:DimenRes
    open val spacingResId: Int
        get() = 2131166977

    /**
     * Paired with onDetached so the listener is registered only while the view is attached. Two
     * onAttached calls without an onDetached between them would register it twice.
     */
    final override fun onAttached() {
        recyclerView.addOnScrollListener(scrollListener)
    }

    final override fun onDetached() {
        recyclerView.removeOnScrollListener(scrollListener)
    }

    /**
     * The ancestor search runs once and its result is cached. A null result is not cached, so the
     * search repeats on each call until a container is found.
     */
    final override fun lookupContainer(anchor: View): View? {
        if (cachedContainer == null) {
            cachedContainer = CommonUtils.findAncestorWithId(R.id.feed_section_holder, anchor)
        }
        return cachedContainer
    }

    /**
     * != uses equals, which compares list contents, so an equal list is ignored even when it is a
     * different instance.
     */
    fun setItems(items: List<ContentEntry>?) {
        if (this.items != items) {
            this.items = items
            sortedItems = if (items != null) {
                val unique = java.util.ArrayList<ContentEntry>(items.size)
                // Only the first entry with each key from itemKey is kept, in input order. Entries
                // with a null key share that key, so keys a, b, a, null, null keep the entries
                // keyed a, b and null.
                val keys = java.util.HashSet<String?>()
                for (source in items) {
                    if (keys.add(itemKey(source))) {
                        unique.add(source)
                    }
                }
                unique
            } else {
                // A null input becomes an empty list, so the adapter is cleared rather than left
                // showing the old items.
                java.util.ArrayList<ContentEntry>(0)
            }
            // Collections.sort is stable, so entries the comparator ranks equal keep their input
            // order.
            Collections.sort(sortedItems, comparator)
            updateAdapter(sortedItems)
        }
    }

    final override fun onVisibilityChange(anchor: View, visible: Boolean) {
        val tracker = visibilityTracker
        if (tracker != null) {
            val source = contentSource
            // Only a displayable content source reports, and it always reports the VIDEO_CAROUSEL
            // section.
            if (source != null && source.isDisplayable) {
                tracker.refreshSection(FeedSection.VIDEO_CAROUSEL, visible, null)
            }
        }
    }

    /**
     * The new key reaches both the comparator and the decoration's videoStateChecker before the
     * re-sort, so ordering and overlays use the same key.
     */
    fun setSortOrder(sortOrder: StringPairArray?) {
        if (sortKey != sortOrder) {
            sortKey = sortOrder
            comparator.context = sortKey
            itemDecoration.videoStateChecker = sortKey
            if (sortedItems != null) {
                // A copy is sorted because adapter.items is the sortedItems instance after
                // setItems. Sorting that list in place would leave the two equal, and
                // updateAdapter would skip the update. sortedItems itself keeps its earlier order.
                val resorted = ArrayList(sortedItems!!)
                Collections.sort(resorted, comparator)
                updateAdapter(resorted)
                // The decorations are invalidated even when the new order equals the old one,
                // since videoStateChecker has changed.
                recyclerView.invalidateItemDecorations()
            }
        }
    }

    fun updateAdapter(newItems: ArrayList<ContentEntry>?) {
        // Check if we're at the left edge before the adapter's items change.
        val scrolledToLeft = !recyclerView.canScrollHorizontally(-1)
        val adapter = this.adapter
        if (adapter.items != newItems) {
            adapter.items = newItems
            // The previous wrapped list, or an empty list on the first call, becomes the old side
            // of submitLists.
            val previous = (adapter.secondaryItems as List<*>?) ?: Collections.emptyList<Any>()
            val entries = ArrayList<KeyedItem>()
            if (newItems != null) {
                for (entry in newItems) {
                    entries.add(KeyedItem(entry, 0, 0))
                }
            }
            adapter.secondaryItems = entries
            adapter.submitLists(previous, entries)
        }
        // This runs even when the lists were equal. A carousel that sat at its left edge is kept
        // at position 0, and any other scroll position is left as it was.
        if (scrolledToLeft) {
            recyclerView.scrollToPosition(0)
        }
    }

    companion object {
        @JvmStatic
        fun itemKey(item: ContentEntry?): String? {
            if (item is VideoEntry) { return item.url
            } else if (item is ContentSource) {
                val image = item.image as ArticleLink?
                if (image != null) { return image.url }
            } else if (item != null) { return item.url }
            return null
        }
    }

    /**
     * Clearing the cache makes the next lookup search again from the holder's new position.
     */
    final override fun recycle() {
        cachedContainer = null
    }
}
