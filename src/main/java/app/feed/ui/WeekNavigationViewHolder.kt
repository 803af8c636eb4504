/*
 * Shows a two-button navigation cell with an image and a title per button, and reports taps,
 * visibility and impressions. Both buttons share this holder as their click listener, and onClick
 * tells them apart by identity. A VisibilityTracker started at construction feeds
 * onVisibilityChange, which forwards to the FeedController only when a displayable listener
 * exists. loadImage is public so the binder can fill either ImageView, and containerView caches
 * the looked-up ancestor until recycle.
 */
package app.feed.ui

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.ViewHolder as K0_2
import app.delegate.DelegatingListener
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.tracking4.FeedController
import app.tracking4.FeedSection
import app.tracking4.TrackingManager
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker
import com.zennezo.R
import com.zennezo.ui.fragment.ParentingFeedFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import impression.Impression
import impression.Trackable

class WeekNavigationViewHolder(
    view: View,
    val imageLoader: ImageLoader,
    val listener: DelegatingListener?,
    val trackable: ParentingFeedFragment,
) : K0_2(view), View.OnClickListener, ContainerLocator, VisibilityListener, Recyclable, Trackable {
    val firstButton: View =
        view.findViewById<View>(R.id.button_1).apply {
            setOnClickListener(this@WeekNavigationViewHolder)
        }
    val firstImage: ImageView =
        view.findViewById(R.id.image_1)
    val firstTitle: TextView =
        view.findViewById(R.id.title_1)
    val secondButton: View =
        view.findViewById<View>(R.id.button_2).apply {
            setOnClickListener(this@WeekNavigationViewHolder)
        }
    val secondImage: ImageView =
        view.findViewById(R.id.image_2)
    val secondTitle: TextView =
        view.findViewById(R.id.title_2)

    /**
     * Built from the listener's subtitle2 and label2. It is null without a listener, which turns
     * visibility reporting off.
     */
    val tracker: FeedController? =
        listener?.let {
            FeedController.getOrCreate(
                view.context,
                it.subtitle2,
                it.label2,
            )
        }

    var containerView: View? = null

    init {
        VisibilityTracker(view, this).apply {
            setMinVisibleRatio(0.1f)
            // this.listener here sets the tracker's listener, not the holder's constructor
            // property.
            this.listener = this@WeekNavigationViewHolder
            start()
        }
    }

    override fun getTrackingId(): String? {
        return if (TrackingManager.isMissingOrInactive(trackable)) {
            "week_navigation_bmt"
        } else {
            null
        }
    }

    override fun lookupContainer(v: View): View? {
        if (containerView == null) {
            // A null result is not cached, so a miss repeats the ancestor search on the next call.
            containerView = CommonUtils.findAncestorWithId(R.id.cell_week_navigation, v)
        }
        return containerView
    }

    /**
     * Both branches cast imageLoader to ImageLoaderImpl, so any other ImageLoader makes this throw
     * ClassCastException.
     */
    fun loadImage(url: String?, imageView: ImageView) {
        // TextUtils.isEmpty treats null and an empty string alike, so both take this branch and
        // leave the view with no drawable.
        if (TextUtils.isEmpty(url)) {
            (imageLoader as ImageLoaderImpl).loadInto(imageView)
            imageView.setImageDrawable(null)
        } else {
            val request = (imageLoader as ImageLoaderImpl).loadUrl(url!!)
            // Width and height both use feed_profile_avatar_size, so the image is resized to a
            // square and then center-cropped.
            request.resize(
                imageView.resources.getDimensionPixelSize(R.dimen.feed_profile_avatar_size),
                imageView.resources.getDimensionPixelSize(R.dimen.feed_profile_avatar_size),
            )
            request.centerCrop()
            request.placeholder(R.drawable.feed_avatar_placeholder)
            request.into(imageView)
        }
    }

    override fun onClick(v: View?) {
        val listener = listener ?: return
        // Views are matched by reference, so a click from any other view does nothing.
        when {
            v === firstButton -> listener.onRefresh()
            v === secondButton -> listener.onClear()
        }
    }

    override fun onVisibilityChange(
        view: View?,
        isVisible: Boolean,
    ) {
        val feedControllerTracker = tracker
        val listener = listener
        if (feedControllerTracker != null && listener != null) {
            if (listener.isDisplayable) {
                feedControllerTracker.refreshSection(
                    FeedSection.BOTTOM_NAVIGATION,
                    isVisible,
                    null,
                )
            }
        }
    }

    override fun recycle() {
        containerView = null
    }

    override fun getTrackingEvent(): Impression {
        // Unlike the id key, the third and fourth fields are week_navigation and
        // week_navigation_bottom. The last field is read from the fragment's action2 on each call.
        return Impression(
            "week_navigation_bmt",
            "1e384f54acc440478bebd74ff24d92d4",
            "week_navigation",
            "week_navigation_bottom",
            trackable.action2,
        )
    }
}
