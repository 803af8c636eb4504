/*
 * Binds one article card in a feed list and reports on it: taps go to the DelegatingListener,
 * visibility changes go to a shared FeedController, and impressions come from the Trackable
 * methods. A VisibilityTracker is started on the item view during construction with this holder as
 * its listener, so onVisibilityChange can fire before any item is set. The binder must assign item
 * before clicks do anything. containerView keeps the ancestor found by lookupContainer until
 * recycle clears it.
 */
package app.feed.ui

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.ViewHolder as K0_2
import app.article.ArticleItem
import app.delegate.DelegatingListener
import app.imageloader.ImageLoader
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

class BabyGuideViewHolder(
    view: View,
    val imageLoader: ImageLoader,
    val listener: DelegatingListener?,
    val trackable: ParentingFeedFragment,
) : K0_2(view),
    View.OnClickListener,
    ContainerLocator,
    VisibilityListener,
    Recyclable,
    Trackable {
    val imageView: ImageView = view.findViewById(android.R.id.icon)
    val titleView: TextView = view.findViewById(android.R.id.text1)
    val subtitleView: TextView = view.findViewById(android.R.id.text2)
    val container: RelativeLayout = view.findViewById(R.id.container)
    /**
     * Built from the listener's subtitle2 and label2. It is null when there is no listener, and
     * onVisibilityChange then reports nothing.
     */
    val tracker: FeedController? =
        listener?.let {
            FeedController.getOrCreate(view.context, it.subtitle2, it.label2)
        }

    var containerView: View? = null

    init {
        VisibilityTracker(view, this).apply {
            setMinVisibleRatio(0.1f)
            // Inside apply, this.listener is the tracker's property, not the holder's constructor
            // listener.
            this.listener = this@BabyGuideViewHolder
            start()
        }
    }

    var item: ArticleItem? = null

    init {
        view.setClipToOutline(true)
        view.setOnClickListener(this)
    }

    override fun getTrackingId(): String? {
        // Gives the key only while TrackingManager.isMissingOrInactive holds for the fragment;
        // otherwise it returns null.
        return if (TrackingManager.isMissingOrInactive(trackable)) {
            "baby_guide"
        } else {
            null
        }
    }

    override fun lookupContainer(v: View): View? {
        if (containerView == null) {
            // Only a found ancestor is cached, so if none is found the search runs again on the
            // next call.
            containerView = CommonUtils.findAncestorWithId(R.id.cell_week_navigation, v)
        }
        return containerView
    }

    override fun onClick(v: View) {
        val listener = listener ?: return
        val item = item ?: return
        listener.onNameTap(v, item.summary.summary)
        // onNameTap always runs first with the item's summary.summary, and onTag follows only for
        // a displayable listener.
        if (listener.isDisplayable) {
            listener.onTag(item.title)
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
                // Sends the BABY_GUIDE section only when both tracker and listener exist and the
                // listener is displayable.
                feedControllerTracker.refreshSection(
                    FeedSection.BABY_GUIDE,
                    isVisible,
                    null,
                )
            }
        }
    }

    override fun recycle() {
        containerView = null
    }

    /**
     * The first field matches the key from getTrackingId. The screen source context is read from
     * the fragment on each call.
     */
    override fun getTrackingEvent(): Impression {
        return Impression(
            "baby_guide",
            "1e384f54acc440478bebd74ff24d92d4",
            "baby_guide",
            "baby_guide",
            trackable.action2,
        )
    }
}
