/*
 * Holds a feeding card with four buttons, four panel containers and lead, trail, expand and
 * collapse icons. Button clicks go to FeedingCardClickListener instances tagged 0 to 3, and a
 * VisibilityTracker started in init reports visibility changes back to this holder, which ignores
 * them. The companion helpers decide whether a child holder must be rebuilt for a new icon
 * resource and switch a panel together with its arrow icon.
 */
package app.feed.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ListItem
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker
import com.zennezo.R
import com.zennezo.ui.feeding.FlagsParcel
import com.zennezo.utils.CommonUtils

class FeedingCardViewHolder(itemView: View,
                            val listener: ListItem?,
                            val inflater: LayoutInflater,
                            val adapterState: FlagsParcel) : RecyclerView.ViewHolder(itemView), ContainerLocator, VisibilityListener {

    val leadIcon: ImageView
    val trailIcon: ImageView
    val expandIcon: ImageView
    val collapseIcon: ImageView
    val topButton: View
    val bottomButton: View
    val leftButton: View
    val rightButton: View
    val topPanel: ViewGroup
    val bottomPanel: ViewGroup
    val leftPanel: ViewGroup
    val rightPanel: ViewGroup

    var expanded: Boolean = false
    var showNotes: Boolean = false
    var showSummary: Boolean = false
    var showPrevious: Boolean = false
    var headerAdapter: RecyclerView.ViewHolder? = null
    var bottleAdapter: RecyclerView.ViewHolder? = null
    var pumpingAdapter: RecyclerView.ViewHolder? = null
    var diaperAdapter: RecyclerView.ViewHolder? = null
    /**
     * Set on the first lookupContainer call and returned unchanged afterwards.
     */
    var containerView: View? = null

    override fun onVisibilityChange(view: View, visible: Boolean) {

    }

    /**
     * Only the first call's view decides the result; later calls return the cached view whichever
     * view they pass.
     */
    override fun lookupContainer(view: View): View {
        if (containerView == null) {
            containerView = CommonUtils.findAncestorWithId(R.id.container, view)
        }
        return containerView!!
    }

    init {
        // The holder is given to the tracker both as its ContainerLocator and as its listener.
        val visibilityTracker = VisibilityTracker(itemView, this)
        visibilityTracker.listener = this
        visibilityTracker.start()
        topButton = itemView.findViewById<View>(R.id.top_button).apply {
            clipToOutline = true
        }
        bottomButton = itemView.findViewById<View>(R.id.bottom_button).apply {
            clipToOutline = true
        }
        leftButton = itemView.findViewById<View>(R.id.left_button).apply {
            clipToOutline = true
        }
        rightButton = itemView.findViewById<View>(R.id.right_button).apply {
            clipToOutline = true
        }
        leadIcon = itemView.findViewById(R.id.lead_icon)
        trailIcon = itemView.findViewById(R.id.trail_icon)
        expandIcon = itemView.findViewById(R.id.expand)
        collapseIcon = itemView.findViewById(R.id.collapse)
        topPanel = itemView.findViewById(R.id.header_container)
        bottomPanel = itemView.findViewById(R.id.bottom_container)
        leftPanel = itemView.findViewById(R.id.left_container)
        rightPanel = itemView.findViewById(R.id.right_container)
        // Tag order is right 0, bottom 1, left 2, top 3, which is not the order the fields are
        // declared in.
        rightButton.setOnClickListener(FeedingCardClickListener(this, 0))
        bottomButton.setOnClickListener(FeedingCardClickListener(this, 1))
        leftButton.setOnClickListener(FeedingCardClickListener(this, 2))
        topButton.setOnClickListener(FeedingCardClickListener(this, 3))
    }

    companion object {

        /**
         * True when there is no holder, when nextResId is 0 and the holder is not an
         * EmptyViewHolder, when it is not a MeasurementViewHolder2, or when its iconResId differs.
         * Because && binds tighter than ||, an EmptyViewHolder with nextResId 0 passes the second
         * test yet still gets true unless it is a MeasurementViewHolder2 with iconResId 0.
         */
        fun needsRebind(viewHolder: RecyclerView.ViewHolder?, nextResId: Int): Boolean {
            return viewHolder == null || nextResId == 0 && viewHolder !is EmptyViewHolder ||
                    viewHolder !is MeasurementViewHolder2 ||
                    viewHolder.iconResId != nextResId
        }

        /**
         * Keeps arrow and panel in step: expanded shows the panel with the up arrow, collapsed
         * hides it with GONE and shows the down arrow.
         */
        fun updateExpandState(expandIcon: ImageView,
                              panel: ViewGroup,
                              expanded: Boolean) {
            expandIcon.setImageResource(if (expanded) R.drawable.ic_up_arrow_icon else R.drawable.ic_down_arrow_icon)
            panel.visibility = if (expanded) View.VISIBLE else View.GONE
        }
    }
}
