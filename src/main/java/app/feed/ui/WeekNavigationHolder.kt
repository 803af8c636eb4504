/*
 * Binds a two-button navigation row in a feed: a click on the primary view calls onRefresh on the
 * section callbacks, and a click on the secondary view calls onClear. Construction always starts a
 * VisibilityTracker, but the FeedController is obtained only when callbacks are present, and
 * visibility is reported as the bottom navigation section. loadImage builds a square, centred
 * request for a baby-size image, using a generated URI as the fallback. The enclosing feed section
 * view is cached until recycle.
 */
package app.feed.ui

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.article.adapter.FeedActionListener as SectionCallbacks
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.tracking4.FeedController
import app.tracking4.FeedSection
import app.tracking4.TrackingManager
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker
import com.zennezo.R
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.Recyclable
import impression.Impression
import impression.Trackable

/**
 * The holder of the bottom navigation item.
 */
class WeekNavigationHolder(
        itemView: View,
        @JvmField val imageLoader: ImageLoader,
        @JvmField val listener: SectionCallbacks?,
        @JvmField val fragment: PregnancySummaryFragment
) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener,
        ContainerLocator,
        VisibilityListener,
        Recyclable, Trackable {
    @JvmField val visibilityTracker: FeedController?
    @JvmField val primaryView: View
    @JvmField val primaryImage: ImageView
    @JvmField val primaryText: TextView
    @JvmField val secondaryView: View
    @JvmField val secondaryImage: ImageView
    @JvmField val secondaryText: TextView
    @JvmField var cachedContainer: View? = null

    final override fun getTrackingId(): String? {
        return if (TrackingManager.isMissingOrInactive(
                        fragment)) "week_navigation_bmt" else null
    }

    final override fun getTrackingEvent(): Impression {
        val label = "1e384f54acc440478bebd74ff24d92d4"
        val action = fragment.action2
        return Impression("week_navigation_bmt",
                label, "week_navigation",
                "week_navigation_bottom", action)
    }


    init {
        this.primaryView = itemView.findViewById<View>(R.id.button01)
        this.primaryImage = itemView.findViewById<ImageView>(R.id.ob_icon)
        this.primaryText = itemView.findViewById<TextView>(R.id.ob_text)
        this.primaryView.setOnClickListener(this)
        this.secondaryView = itemView.findViewById<View>(R.id.button02)
        this.secondaryImage = itemView.findViewById<ImageView>(R.id.nob_icon)
        this.secondaryText = itemView.findViewById<TextView>(R.id.nob_text)
        this.secondaryView.setOnClickListener(this)
        // Without callbacks no controller is fetched, yet the tracker below still starts;
        // onVisibilityChange then sees the null controller and reports nothing.
        this.visibilityTracker = if (listener != null) FeedController.getOrCreate(
                itemView.context, listener.subtitle2, listener.label2) else null
        val tracker = VisibilityTracker(itemView, this)
        tracker.setMinVisibleRatio(0.1f)
        tracker.listener = this
        tracker.start()
    }

    final override fun lookupContainer(anchor: View): View? {
        if (cachedContainer == null) {
            cachedContainer = CommonUtils.findAncestorWithId(R.id.feed_section_holder, anchor)
        }
        return cachedContainer
    }

    /**
     * When src is null or empty, the generated baby-size URI becomes the image and the placeholder
     * is null. Otherwise src is loaded and the generated URI is passed to ImageLoadingTarget as
     * the placeholder. For example, an empty src with babySizeId 12 loads the generated URI for 12
     * with no placeholder.
     */
    fun loadImage(
            width: Int, imageView: ImageView, src: String?, babySizeId: String?) {
        var imageUrl: String? = src
        // width is used only to build this URI; the request below is resized to the same dimension
        // resource on both sides, which makes it square.
        val imagePlaceholderUrl = ParcelWebUriUtils.getBabySizeImageUri(width, babySizeId).toString()
        var placeholderUrl: String?
        if (TextUtils.isEmpty(imageUrl)) {
            placeholderUrl = null
            imageUrl = imagePlaceholderUrl
        } else {
            placeholderUrl = imagePlaceholderUrl
        }
        val imageLoader = this.imageLoader
        // The cast throws ClassCastException for any other ImageLoader implementation.
        val request = (imageLoader as ImageLoaderImpl).loadUrl(imageUrl)
        request.resizeDimen(2131166593, 2131166593)
        request.centerInside()
        request.into(imageView, ImageLoadingTarget(
                imageView,
                imageLoader,
                placeholderUrl, 1))
    }

    /**
     * Views are compared by identity. A click from any other view, or while listener is null, does
     * nothing.
     */
    final override fun onClick(v: View) {
        val listener = this.listener
        if (listener != null) {
            if (v === primaryView) {
                listener.onRefresh()
            } else if (v === secondaryView) {
                listener.onClear()
            }
        }
    }

    final override fun onVisibilityChange(anchor: View, visible: Boolean) {
        // Both checks read vals fixed at construction, so a holder built without callbacks never
        // reports visibility.
        if (this.visibilityTracker != null && listener != null && listener.isDisplayable) {
            visibilityTracker.refreshSection(FeedSection.BOTTOM_NAVIGATION, visible, null)
        }
    }

    /**
     * Clearing the cache makes the next lookup search again for the section holder of the holder's
     * new parent.
     */
    final override fun recycle() {
        cachedContainer = null
    }
}
