/*
 * Shows three collapsible summary cards for feeding, diaper and pumping history. Each card holds
 * one nested snapshot view, picked by the snapshot type of the bound block. bind replaces a
 * section's nested holder only when needsRebind says the cached one no longer fits; the
 * replacement is inflated into that section's data container. bind then passes the block to every
 * nested holder and finally reapplies the expanded flags. Expanded flags live both in this
 * holder's fields and in the shared adapter state under keys 0, 1 and 2, so a recycled holder
 * picks up the stored state.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.zennezo.feeding.datablocks.SnapshotsBlock
import com.zennezo.ui.adapter.GetMeasurementSystemCallback
import com.zennezo.ui.feeding.FeedingHistorySummaryAdapterState
import com.zennezo.ui.feeding.TickCallback
import com.zennezo.utils.UIUtils
import com.zennezo.utils.visibility.ContainerLookup
import com.zennezo.utils.visibility.VisibilityListener
import com.zennezo.utils.visibility.VisibilityMeasurer
import com.qualalia.view.R

class FeedingHistoryFeedingBlocksViewHolder(
        itemView: View,
        private val measurementSystemCallback: GetMeasurementSystemCallback?,
        private val inflater: LayoutInflater,
        private val tickCallback: TickCallback?,
        private val adapterState: FeedingHistorySummaryAdapterState
) : RecyclerView.ViewHolder(itemView), VisibilityListener, ContainerLookup {
    private val feedingCard: CardView = itemView.findViewById(R.id.card_feeding)
    private val diaperCard: CardView = itemView.findViewById(R.id.card_diaper)
    private val pumpingCard: CardView = itemView.findViewById(R.id.card_pumping)
    private val feedingArrow: ImageView = itemView.findViewById(R.id.arrow_feeding)
    private val diaperArrow: ImageView = itemView.findViewById(R.id.arrow_diaper)
    private val pumpingArrow: ImageView = itemView.findViewById(R.id.arrow_pumping)
    private val feedingData: ViewGroup = itemView.findViewById(R.id.feeding_data)
    private val diaperData: ViewGroup = itemView.findViewById(R.id.diaper_data)
    private val pumpingData: ViewGroup = itemView.findViewById(R.id.pumping_data)
    private val visibilityMeasurer: VisibilityMeasurer = VisibilityMeasurer(itemView, this)
    private var snapshots: SnapshotsBlock? = null
    /**
     * Nested holders are cached per section between binds, so they can be reused while the
     * snapshot type stays the same; they are null until the first bind.
     */
    private var feedingHolder: RecyclerView.ViewHolder? = null
    private var pumpingHolder: RecyclerView.ViewHolder? = null
    private var diaperHolder: RecyclerView.ViewHolder? = null
    private var containerView: View? = null
    /**
     * Per-section expanded flags: the click handlers toggle them, and restoreExpanded overwrites
     * them from the adapter state on every bind.
     */
    private var diaperExpanded = false
    private var feedingExpanded = false
    private var pumpingExpanded = false

    init {
        // Registers this holder for visibility callbacks, which onVisibilityChange below ignores.
        visibilityMeasurer.setVisibilityListener(this)
        // Section positions in the adapter state: 0 - feeding, 1 - diaper, 2 - pumping
        pumpingCard.setOnClickListener {
            // Toggles the local flag, updates arrow and container at once, then records the flag
            // in the adapter state so it outlives recycling of this holder.
            pumpingExpanded = !pumpingExpanded
            setExpandedState(pumpingArrow, pumpingData, pumpingExpanded)
            adapterState.setExpanded(2, pumpingExpanded)
        }
        diaperCard.setOnClickListener {
            diaperExpanded = !diaperExpanded
            setExpandedState(diaperArrow, diaperData, diaperExpanded)
            adapterState.setExpanded(1, diaperExpanded)
        }
        feedingCard.setOnClickListener {
            feedingExpanded = !feedingExpanded
            setExpandedState(feedingArrow, feedingData, feedingExpanded)
            adapterState.setExpanded(0, feedingExpanded)
        }
    }

    /**
     * Nested holders are rebuilt before any of them is bound, so each bindHolder call below works
     * on a holder that fits the new type.
     */
    fun bind(snapshots: SnapshotsBlock?) {
        this.snapshots = snapshots
        var pumpingHolder = this.pumpingHolder
        var feedingHolder = this.feedingHolder
        var diaperHolder = this.diaperHolder
        // A null block becomes type 0, which falls to the else branch of every factory and gives
        // each section the no-data view.
        val type = if (snapshots != null) snapshots.snapshotType else 0
        if (needsRebind(pumpingHolder, type)) {
            // The old nested view is removed first, so the section container never holds two
            // snapshot views at once.
            detachHolder(pumpingData, pumpingHolder)
            pumpingHolder = createPumpingViewHolder(inflater, pumpingData, type)
            this.pumpingHolder = pumpingHolder
            attachHolder(pumpingData, pumpingHolder)
        }
        if (needsRebind(feedingHolder, type)) {
            detachHolder(feedingData, feedingHolder)
            feedingHolder = createFeedingViewHolder(inflater, feedingData, type)
            this.feedingHolder = feedingHolder
            attachHolder(feedingData, feedingHolder)
        }
        if (needsRebind(diaperHolder, type)) {
            detachHolder(diaperData, diaperHolder)
            diaperHolder = createDiaperViewHolder(inflater, diaperData, type)
            this.diaperHolder = diaperHolder
            attachHolder(diaperData, diaperHolder)
        }
        bindHolder(pumpingHolder, snapshots)
        bindHolder(feedingHolder, snapshots)
        bindHolder(diaperHolder, snapshots)

        // Runs after binding, so a recycled holder shows the expanded state kept in the adapter
        // rather than the flags left from its previous item.
        restoreExpanded(adapterState)
    }

    private fun bindHolder(holder: RecyclerView.ViewHolder?, snapshots: SnapshotsBlock?) {
        // Holders of any other class are skipped and keep whatever their inflated layout shows.
        if (holder is FeedingHistoryBaseSnapshotsViewHolder) {
            holder.bind(snapshots)
        }
    }

    // Snapshot types: 1 - today, 2 - other days, 3 - single day, anything else - no data
    private fun createDiaperViewHolder(inflater: LayoutInflater, container: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Each branch inflates with attachToRoot false so that attachHolder can add the view at
        // index 0 afterwards; every factory uses the same no-data layout in its else branch.
        when (type) {
            1 -> {
                val view = inflater.inflate(R.layout.view_baby_feeding_history_diaper_snapshot, container, false)
                holder = FeedingHistoryTodaySnapshotsDiaperViewHolder(view, measurementSystemCallback)
            }
            2 -> {
                val view = inflater.inflate(R.layout.view_baby_feeding_history_diaper_snapshot_days, container, false)
                holder = FeedingHistoryOtherDaysSnapshotsDiaperViewHolder(view, measurementSystemCallback)
            }
            3 -> {
                val view = inflater.inflate(R.layout.view_baby_feeding_history_diaper_single_day_snapshot, container, false)
                holder = FeedingHistorySingleDaySnapshotsDiaperViewHolder(view, measurementSystemCallback)
            }
            else -> {
                val view = inflater.inflate(R.layout.view_baby_feeding_history_snapshot_no_data, container, false)
                holder = EmptyViewHolder(view)
            }
        }
        return holder
    }

    /**
     * Uses the same type-to-layout mapping as the diaper factory, with the feeding layouts and
     * holder classes.
     */
    private fun createFeedingViewHolder(inflater: LayoutInflater, container: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (type) {
            1 -> {
                val view = inflater.inflate(R.layout.view_baby_feeding_history_feeding_snapshot, container, false)
                holder = FeedingHistoryTodaySnapshotsFeedingViewHolder(view, measurementSystemCallback)
            }
            2 -> {
                val view = inflater.inflate(R.layout.view_baby_feeding_history_feeding_snapshot_days, container, false)
                holder = FeedingHistoryOtherDaysSnapshotsFeedingViewHolder(view, measurementSystemCallback)
            }
            3 -> {
                val view = inflater.inflate(R.layout.view_baby_feeding_history_feeding_single_day_snapshot, container, false)
                holder = FeedingHistorySingleDaySnapshotsFeedingViewHolder(view, measurementSystemCallback)
            }
            else -> {
                val view = inflater.inflate(R.layout.view_baby_feeding_history_snapshot_no_data, container, false)
                holder = EmptyViewHolder(view)
            }
        }
        return holder
    }

    private fun createPumpingViewHolder(inflater: LayoutInflater, container: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (type) {
            1 -> {
                val view = inflater.inflate(R.layout.view_baby_feeding_history_pumping_snapshot, container, false)
                holder = FeedingHistoryTodaySnapshotsPumpingViewHolder(view, measurementSystemCallback)
            }
            2 -> {
                val view = inflater.inflate(R.layout.view_baby_feeding_history_pumping_snapshot_days, container, false)
                holder = FeedingHistoryOtherDaysSnapshotsPumpingViewHolder(view, measurementSystemCallback)
            }
            3 -> {
                // Here type 3 inflates the same layout as type 1 but pairs it with the single-day
                // holder class.
                val view = inflater.inflate(R.layout.view_baby_feeding_history_pumping_snapshot, container, false)
                holder = FeedingHistorySingleDaySnapshotsPumpingViewHolder(view, measurementSystemCallback)
            }
            else -> {
                val view = inflater.inflate(R.layout.view_baby_feeding_history_snapshot_no_data, container, false)
                holder = EmptyViewHolder(view)
            }
        }
        return holder
    }

    /**
     * Finds and caches the nearest ancestor with id coordinator_layout on the first call; if none
     * is found, the !! throws a NullPointerException. Later calls return the cached view whatever
     * view is passed in.
     */
    override fun lookupContainer(view: View): View {
        if (containerView == null) {
            containerView = UIUtils.findParentWithId(view, R.id.coordinator_layout)
        }
        return containerView!!
    }

    private fun needsRebind(holder: RecyclerView.ViewHolder?, type: Int): Boolean {
        // Kotlin gives && precedence over ||, so this reads as: no holder, or type 0 with a
        // non-empty holder, or a holder without a snapshot type, or a type mismatch. Example: a
        // cached holder reporting type 2 with an incoming type 2 is kept and only rebound, while
        // an incoming type 3 replaces it.
        return (holder == null || type == 0 && holder !is EmptyViewHolder
                || holder !is FeedingHistoryBaseSnapshotsViewHolder
                || holder.type != type)
    }

    /**
     * Visibility changes are received but not acted on.
     */
    override fun onVisibilityChange(isVisible: Boolean) {}

    private fun restoreExpanded(state: FeedingHistorySummaryAdapterState) {
        // Reads each section's flag from the adapter state, passing this holder's current flag as
        // the second argument, and reapplies it so the arrows and containers match.
        feedingExpanded = state.isExpanded(0, feedingExpanded)
        setExpandedState(feedingArrow, feedingData, feedingExpanded)
        diaperExpanded = state.isExpanded(1, diaperExpanded)
        setExpandedState(diaperArrow, diaperData, diaperExpanded)
        pumpingExpanded = state.isExpanded(2, pumpingExpanded)
        setExpandedState(pumpingArrow, pumpingData, pumpingExpanded)
    }

    private fun setExpandedState(arrowView: ImageView, parent: ViewGroup, isExpanded: Boolean) {
        // Expanded shows the bottom arrow and a VISIBLE container; collapsed shows the top arrow
        // and GONE, so a collapsed section takes no layout space.
        arrowView.setImageResource(if (isExpanded) R.drawable.ic_arrow_icon_bottom else R.drawable.ic_arrow_icon_top)
        parent.visibility = if (isExpanded) View.VISIBLE else View.GONE
    }

    private fun attachHolder(parent: ViewGroup, holder: RecyclerView.ViewHolder?) {
        if (holder != null) {
            // Index 0 places the nested snapshot view before any other children already in the
            // section container.
            parent.addView(holder.itemView, 0)
        }
    }

    private fun detachHolder(parent: ViewGroup, holder: RecyclerView.ViewHolder?) {
        // The holder is null on the first bind, when there is nothing to remove.
        if (holder != null) {
            parent.removeView(holder.itemView)
        }
    }

    companion object
}
