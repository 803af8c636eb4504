/*
 * View holder for a horizontal product carousel: its constructor sets the title, wires a
 * horizontal RecyclerView to a FeedAdapter with left spacing before the first item, builds a
 * tracking key from the tab item, and starts a VisibilityTracker that reports back to this holder.
 * When the holder becomes visible and an impressionTask is set, that task is posted to the
 * viewTracker handler with a two-second delay, and it is removed again when the holder stops being
 * visible, so the task runs only after the view stays visible for two seconds. The container found
 * for visibility lookup is cached until recycle clears it.
 */
package app.dailydeals

import com.zennezo.R
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.delegate.DelegatingListener
import app.imageloader.ImageLoader
import app.tracking4.ItemKey
import app.tracking4.TrackingHub
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker
import com.zennezo.abtest.CommerceModuleContent
import com.zennezo.ad.AdUtils
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import impression.Impression
import impression.Trackable
import java.util.Locale

internal class ProductCarouselViewHolder(
    itemView: View,
    commerceModuleContent: CommerceModuleContent,
    val callbacks: DailyDealsCallback?,
    val tabItem: DelegatingListener?,
    imageLoader: ImageLoader,
    private val trackable: BaseCallbackFragment,
    private val normalizedTabText: String,
    private val viewTracker: Handler
) :
    RecyclerView.ViewHolder(itemView), ContainerLocator, VisibilityListener, Recyclable, Trackable {
    val tracker: TrackingHub

    /**
     * Carousel adapter
     */
    val adapter: FeedAdapter

    val titleView: TextView
    var containerView: View? = null

    /**
     * Tracking event
     */
    var trackingEvent: ItemKey? = null
    /**
     * Null unless assigned from outside; while it is null, visibility changes schedule nothing.
     */
    var impressionTask: FeedStateChecker? = null
    /**
     * A tracking id is reported only while the owning fragment is displayable; otherwise null is
     * returned.
     */
    override fun getTrackingId(): String? = if (trackable.isDisplayable) "product_carousel_dd" else null

    init {
        val context = itemView.context
        tracker = TrackingHub.getSecondaryInstance(context)
        // Without a tab item no tracking key is built and trackingEvent stays null.
        if (tabItem != null) {
            val trackingEvent: ItemKey = ItemKey(
                tabItem.subtitle2, tabItem.label2
            )
            trackingEvent.category = tabItem.trackingName
            trackingEvent.region = "Carousel"
            this.trackingEvent = trackingEvent
        }

        // Setup text
        (itemView.findViewById<View>(R.id.carousel_title) as TextView).text = commerceModuleContent.dailyDeals.title

        // Create horizontal layout manager
        val layoutManager: LinearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // With this set to false, the layout manager keeps its child views when the RecyclerView
        // is detached instead of recycling them.
        layoutManager.recycleChildrenOnDetach = false
        val view = itemView.findViewById<View>(2131429080) as RecyclerView
        view.layoutManager = layoutManager
        adapter = FeedAdapter(context, commerceModuleContent, callbacks, tabItem, imageLoader)
        view.adapter = adapter

        titleView = itemView.findViewById<View>(2131429246) as TextView

        // Decorations
        AdUtils.addDebugInfo(view)
        val spacing = itemView.resources.getDimensionPixelSize(R.dimen.indent_3_5)
        view.addItemDecoration(
            SpacingItemDecoration(
                spacing, SpacingItemDecoration.SpacingType.LEFT_FIRST_CHILD
            )
        )

        // Start visibility tracking
        val vt = VisibilityTracker(itemView, this)
        // The tracker is set to a 0.1 minimum visible ratio and uses this holder both as container
        // locator and as listener.
        vt.setMinVisibleRatio(0.1f)
        vt.listener = this
        vt.start()
    }

    override fun lookupContainer(view: View?): View? {
        var container = containerView
        if (container == null) {
            // The first lookup searches up from the given view for the dailyDealsFeed ancestor;
            // both non-null assertions throw if the view is null or no such ancestor exists.
            container = CommonUtils.findAncestorWithId(R.id.dailyDealsFeed, view!!)!!
            containerView = container
        }
        return container
    }

    override fun onVisibilityChange(view: View, isVisible: Boolean) {
        val it = impressionTask
        if (it != null) {
            val viewTracker = viewTracker
            if (isVisible) {
                // Delaying the post by 2000 ms means a quick scroll past, visible then hidden
                // within two seconds, cancels the task before it runs.
                viewTracker.postDelayed(it, 2000)
            } else {
                // Removing callbacks for the same task instance cancels a pending post; if it has
                // already run, nothing happens.
                viewTracker.removeCallbacks(it)
            }
        }
    }

    override fun recycle() {
        // Dropping the cached container makes the next lookup search again, since a recycled
        // holder may be attached under a different parent.
        containerView = null
    }

    /**
     * The label is formatted with Locale.US so "product_carousel_%s" produces the same text
     * whatever the device locale.
     */
    override fun getTrackingEvent(): Impression {
        return Impression(
            "product_carousel_dd", trackable.label,
            "product_carousel", String.format(
                Locale.US, "product_carousel_%s", normalizedTabText
            ),
            trackable.action2)
    }
}
