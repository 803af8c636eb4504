/*
 * Drives a horizontal carousel of daily tips inside a feed card, with a count label showing which
 * tip is in view. The constructor wires a VisibilityTracker that reports the card to a
 * FeedController, a TimelineAdapter for the tips and an ItemScrollListener for the label and
 * scroll reports. bind turns each tip list into keyed items, diffs them into the adapter and
 * scrolls to a chosen tip. onAttached and onDetached keep the scroll listener registered only
 * while attached, and recycle drops the cached card view.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.AttachListener
import app.adapter2.KeyedItem
import app.adapter2.TimelineAdapter
import app.ads2.DailyTipEntryWrapper
import app.delegate.DelegatingListener
import app.tracking4.FeedController
import app.tracking4.FeedSection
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

class DailyTipViewHolder(
    itemView: View,
    profile: DelegatingListener?,
    fragment: BaseCallbackFragment
) : RecyclerView.ViewHolder(itemView), AttachListener, ContainerLocator, VisibilityListener, Recyclable, Trackable {

    val countText: TextView
    val layoutManager: LinearLayoutManager
    val adapter: TimelineAdapter
    private val scrollListener: ItemScrollListener
    val countFormat: String
    private val recyclerView: RecyclerView

    /**
     * Created only when a profile is given, keyed by its subtitle2 and label2; when null,
     * visibility changes are not reported.
     */
    private val tracker: FeedController?
    private val fragment: BaseCallbackFragment
    val profile: DelegatingListener?

    var visible = false
    /**
     * Together with items, holds the inputs of the last bind so a repeated bind can return early.
     */
    private var selectedTimestamp: Long = 0

    private var items: List<*>? = null

    init {
        val context = itemView.context
        tracker = profile?.let { FeedController.getOrCreate(context, it.subtitle2, it.label2) }
        this.fragment = fragment
        this.profile = profile

        VisibilityTracker(
            itemView,
            this
        ).also {
            // The minimum visible ratio is set to 0.1 before start, and this holder serves both as
            // container locator and as listener.
            it.setMinVisibleRatio(0.1f)
            it.listener = this
            it.start()
        }
        countText = itemView.findViewById(R.id.text_view_watermark)
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        recyclerView = itemView.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = layoutManager
        adapter = TimelineAdapter(context, profile)
        recyclerView.adapter = adapter

        scrollListener = ItemScrollListener(this)
        countFormat = context.getString(R.string.daily_tips_count)
    }

    /**
     * A tracking id exists only while the fragment is displayable.
     */
    override fun getTrackingId(): String? {
        return if (fragment.isDisplayable) {
            "daily_tip"
        } else {
            null
        }
    }

    override fun onAttached() {
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onDetached() {
        recyclerView.removeOnScrollListener(scrollListener)
    }

    private var containerView: View? = null
    override fun lookupContainer(view: View): View? {
        // The ancestor with id R.id.card is looked up once and cached until recycle clears it for
        // the holder's next use.
        if (null == containerView) {
            containerView = CommonUtils.findAncestorWithId(
                R.id.card,
                view
            )
        }
        return containerView
    }

    fun bind(
        lastUpdate: Long,
        items: List<DailyTipEntryWrapper>?
    ) {
        // optimization.
        if (selectedTimestamp == lastUpdate && this.items === items) {
            // Items are compared by identity, so a new list with equal contents still rebinds;
            // only the same list and timestamp return here.
            return
        }
        selectedTimestamp = lastUpdate
        this.items = items
        adapter.lastUpdate = lastUpdate
        // Structural inequality, so an equal list skips rebuilding keys and diffing while the
        // count and scroll below still run.
        if (adapter.items != items) {
            adapter.items = items
            // The previous keyed list, or an empty one on first bind, is the old side of the diff.
            val oldList: MutableList<KeyedItem> =
                (adapter.itemList as MutableList<KeyedItem>?) ?: Collections.emptyList()
            val newList: MutableList<KeyedItem> = mutableListOf()
            if (items != null) {
                // A lone tip gets second value 2; otherwise tips newer than lastUpdate get 1 and
                // the rest 0. With lastUpdate 100 and sort keys 90, 100, 110 the values are 0, 0,
                // 1.
                if (items.size == 1) {
                    val keyedItem = KeyedItem(items[0], 2, 0)
                    newList.add(keyedItem)
                } else {
                    for (i in items.indices) {
                        if (items[i].sortKey > adapter.lastUpdate) {
                            newList.add(
                                KeyedItem(
                                    items[i],
                                    1,
                                    0
                                )
                            )
                        } else {
                            newList.add(KeyedItem(items[i], 0, 0))
                        }
                    }
                }
            }
            adapter.itemList = ArrayList(newList)
            adapter.submitLists(oldList, newList)
        }
        val totalCount = items!!.size
        if (totalCount > 1) {
            countText.visibility = View.VISIBLE
            // Starts at the last tip: kept if its sortKey equals lastUpdate, one back if newer,
            // the first if older. With five tips and a last sortKey of 120 against 100, index 3 is
            // shown, read as 4 of the adapter count.
            var selectedIndex = totalCount - 1
            val sortKey = items[selectedIndex].sortKey
            if (sortKey != lastUpdate) {
                if (sortKey > lastUpdate) {
                    --selectedIndex
                } else {
                    selectedIndex = 0
                }
            }
            layoutManager.scrollToPosition(selectedIndex)
            countText.text = String.format(
                countFormat,
                selectedIndex + 1,
                adapter.itemCount
            )
        } else {
            // With zero or one tip the label is hidden.
            countText.visibility = View.GONE
        }
    }

    override fun onVisibilityChange(
        view: View,
        visibility: Boolean
    ) {
        // Section refresh needs a tracker and a displayable profile; the tracker receives the new
        // visibility for FeedSection.DAILY_TIP.
        if (tracker != null && profile != null && profile.isDisplayable) {
            tracker.refreshSection(
                FeedSection.DAILY_TIP,
                visibility,
                null
            )
        }
    }

    override fun recycle() {
        containerView = null
    }

    override fun getTrackingEvent(): Impression {
        val label = fragment.label
        val sourceContext = fragment.action2
        return Impression(
            "daily_tip", label,
            "daily_tip", "daily_tip", sourceContext
        )
    }
}
