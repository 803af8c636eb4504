/*
 * Shows a horizontally scrolling product carousel and reports its visibility and impressions. The
 * constructor sets up the carousel list, builds a tracking key and a FeedController when a
 * carousel item is supplied, and starts a VisibilityTracker that uses this holder as both
 * container locator and listener. The scroll listener is added only between onAttached and
 * onDetached. Visibility changes go to the feed controller's PRODUCTS section. The ancestor
 * container found for visibility checks is cached until recycle clears it.
 */
package app.ads.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.AttachListener
import app.adapter2.MultiTypeAdapter
import app.dailydeals.SpacingItemDecoration
import app.delegate.DelegatingListener
import app.feed.ui.ScrollListener
import app.imageloader.ImageLoader
import app.tracking4.FeedSection
import app.tracking4.FeedController
import app.tracking4.ItemKey
import app.tracking4.TrackingHub
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker
import com.zennezo.R
import com.zennezo.ad.AdUtils
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import impression.Impression
import impression.Trackable

class ProductCarouselViewHolder2(
    view: View,
    val item: DelegatingListener,
    val carouselItem: DelegatingListener?,
    imageLoader: ImageLoader,
    val trackable: BaseCallbackFragment,
    val trackingName: String
) : RecyclerView.ViewHolder(view), AttachListener,
    ContainerLocator, VisibilityListener, Recyclable, Trackable {

    val title: TextView = view.findViewById(R.id.title)
    val recyclerView: RecyclerView = view.findViewById(R.id.product_rv)

    val footer: TextView = view.findViewById(R.id.footer)

    val scrollListener: ScrollListener
    /**
     * Stays null unless assigned elsewhere; it is passed as-is into the impression event.
     */
    var sourceId: String? = null
    @JvmField val impressionHelper: TrackingHub
    val impressionLogger: FeedController?
    @JvmField var carouselTrackingInfo: ItemKey? = null
    /**
     * Cached result of lookupContainer; recycle resets it so a reused holder searches again.
     */
    var container: View? = null

    val carouselAdapter: MultiTypeAdapter

    init {
        impressionHelper = TrackingHub.getSecondaryInstance(view.context)

        // The key and the FeedController below are built from the same subtitle2 and label2
        // values, and neither exists when carouselItem is null.
        if (carouselItem != null) {
            val key = ItemKey(carouselItem.subtitle2, carouselItem.label2)
            key.category = carouselItem.trackingName
            key.region = "Carousel"
            carouselTrackingInfo = key
        }

        val layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        // Keeps child views when the RecyclerView is detached instead of returning them to the
        // recycled pool.
        layoutManager.setRecycleChildrenOnDetach(false)

        recyclerView.setLayoutManager(layoutManager)
        carouselAdapter = MultiTypeAdapter(view.context, item, carouselItem, imageLoader)
        recyclerView.adapter = carouselAdapter
        AdUtils.addDebugInfo(recyclerView)

        val spacing = view.resources.getDimensionPixelSize(R.dimen.products_carousel_spacing)
        recyclerView.addItemDecoration(SpacingItemDecoration(spacing, 2))

        // Registered with the RecyclerView only while attached; see onAttached and onDetached.
        scrollListener = ScrollListener(this, 4)
        impressionLogger = if (carouselItem != null) {
            FeedController.getOrCreate(
                view.context,
                carouselItem.subtitle2, carouselItem.label2
            )
        } else {
            null
        }

        // Starts at construction with a 10% minimum visible ratio; this holder supplies the
        // container through lookupContainer and receives the changes.
        val visibilityTracker = VisibilityTracker(view, this)
        visibilityTracker.setMinVisibleRatio(0.1f)
        visibilityTracker.listener = this
        visibilityTracker.start()
    }

    override fun getTrackingId(): String? {
        // A null id is returned while the fragment is not displayable.
        return if (trackable.isDisplayable) "product_carousel_rp" else null
    }

    override fun onAttached() {
        recyclerView.addOnScrollListener(scrollListener)
        // Requests a layout after the listener is added, so the list is laid out again on attach.
        recyclerView.requestLayout()
    }

    override fun onDetached() {
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun lookupContainer(itemView: View): View? {
        // The ancestor search with the article_card id runs only while nothing is cached; a null
        // result is not cached and is searched again next time.
        if (container == null) {
            container = CommonUtils.findAncestorWithId(R.id.article_card, itemView)
        }
        return container
    }

    override fun onVisibilityChange(view: View, isVisible: Boolean) {
        // Nothing is reported when there is no logger or the carousel item is not displayable.
        impressionLogger?.takeIf { carouselItem != null && carouselItem.isDisplayable }?.refreshSection(
            FeedSection.PRODUCTS, isVisible, null
        )
    }

    override fun recycle() {
        container = null
    }

    override fun getTrackingEvent(): Impression {
        // Uses the same "product_carousel_rp" id as getTrackingId, with the fragment's label and
        // action2 and the current sourceId.
        return Impression(
            "product_carousel_rp", trackable.label,
            "product_carousel", sourceId, trackable.action2
        )
    }
}
