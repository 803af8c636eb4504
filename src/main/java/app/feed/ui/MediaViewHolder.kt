/*
 * Binds a media activity to a timeline row. The title is shown only when it is non-empty, and the
 * media entries go into a grid layout chosen by how many there are. The holder gives the c_2 group
 * two function references when it is built. On bind, each grid view is paired with its media entry
 * through the ViewClickDispatcher reference. The CallbackRef of kind 0 passes ImageView children
 * to the image loader's loadInto. A null or empty media list skips the grid and only calls
 * group.a().
 */
package app.feed.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.activity.Activity2
import app.activity.MediaActivity
import app.imageloader.ImageLoader
import com.lansano.otpublishers.headless.UI.UIProperty.c_2
import com.zennezo.R
import com.zennezo.ui.feeding.JournalTimelineCallbacks

class MediaViewHolder(
        itemView: View,
        callback: JournalTimelineCallbacks?,
        val imageLoader: ImageLoader
) : BaseEventViewHolder(itemView, callback) {
    val mediaGroup: c_2

    init {
        // Both references are bound to this holder. The trailing 0 is the kind argument, and for
        // CallbackRef kind 0 is the media-recycling branch.
        mediaGroup = c_2(itemView as ViewGroup,
                ViewClickDispatcher(2, this, MediaViewHolder::class.java, "onLoadMedia",
                        "onLoadMedia(Landroid/view/View;Ljava/lang/String;)V", 0, 0),
                CallbackRef(1, this, MediaViewHolder::class.java, "onRecycleMedia",
                        "onRecycleMedia(Landroid/view/View;)V", 0, 0))
    }

    override fun bind(activity: Activity2) {
        super.bind(activity)

        titleView.visibility = if ((activity as MediaActivity).title.isNullOrEmpty()) View.GONE else View.VISIBLE
        titleView.text = activity.title
        val media = activity.media

        val group = mediaGroup
        if (media != null && media.isNotEmpty()) {
            // Each media count has its own grid layout
            val layoutRes = when (media.size) {
                0 -> -1
                1 -> 2131624258
                2 -> 2131624259
                3 -> 2131624260
                4 -> 2131624261
                else -> 2131624262
            }
            val views: ArrayList<View>?
            if (layoutRes != group.b) {
                group.b = layoutRes
                group.a()
                if (layoutRes == -1) {
                    views = null
                } else {
                    val layout = group.f.inflate(layoutRes, group.c, true)
                    val list = ArrayList<View>()
                    val ids = MediaGridIds.MEDIA_VIEW_IDS
                    // At most five views are collected, in MEDIA_VIEW_IDS order. The loop stops at
                    // the first id the inflated layout lacks, so the list keeps only the ids found
                    // before that gap.
                    for (i in 0 until 5) {
                        val child = layout.findViewById<View>(ids[i]) ?: break
                        list.add(child)
                    }
                    group.g = list
                    views = group.g as ArrayList<View>
                }
            } else {
                views = group.g as ArrayList<View>?
            }
            // Views are matched to media by index, so view i receives media[i].
            views?.forEachIndexed { index, view ->
                (group.d as ViewClickDispatcher).invoke(view, media[index])
            }
            return
        }
        group.a()
    }

    override fun getBackgroundColor() = 2131099746
    override fun getIconRes() = 2131231434
    override fun getLabelResIdForType(type: Int) = 2132018142
}
