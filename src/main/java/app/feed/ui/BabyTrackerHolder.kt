/*
 * Shows a horizontal strip of feeding types for the baby tracker card, with a filter button and a
 * footer button. buildItems turns filterState into the FeedingType list that feeds the adapter. A
 * tap on a type comes back through onAdapterChanged and opens the tracker for that type. The
 * filter button opens the history screen, and the footer button shows the customize dialog with
 * the current filter state. Each action needs the BabyProfile's fragment, and each is logged only
 * while TrackingManager.isMissingOrInactive passes for that fragment.
 */
package app.feed.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.AdapterChangeListener
import app.adapter2.FeedingAdapter
import app.analytics.events.DelegatingHandler
import app.dailydeals.SpacingItemDecoration
import app.tracking4.TrackingManager
import com.zennezo.ui.feeding.FilterState
import com.zennezo.ui.feeding.FeedingHistoryFilterFragment
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.ui.fragment.BabyProfile
import com.zennezo.ui.fragment.FeedingPresenter
import com.zennezo.ui.fragment.ParentingFeedFragment
import impression.Impression
import impression.Trackable
import com.zennezo.R

class BabyTrackerHolder(view: View, val trackable: BabyProfile?, val trackable2: FeedingPresenter,
      var filterState: FilterState,
                        private val trackerScreen: ParentingFeedFragment
) : RecyclerView.ViewHolder(view), View.OnClickListener, AdapterChangeListener, Trackable {

    // feeding types in the order they are shown
    private val trackerIconIds = intArrayOf(1, 2, 4, 5, 3, 8, 7, 6)

    val customizeView = view.findViewById<View>(2131427909)
    val container = view.findViewById<ViewGroup>(R.id.items_container)
    private val recyclerView = view.findViewById<RecyclerView>(R.id.entries_panel)

    var items: ArrayList<FeedingType>? = null
    /**
     * Property initializers run in declaration order, so trackerIconIds, filterState and
     * recyclerView are already set when buildItems runs here. The list is built once, when the
     * holder is created.
     */
    val adapter: FeedingAdapter = FeedingAdapter(buildItems(), DelegatingHandler(this, 13)).also {
        recyclerView.run {
            addItemDecoration(SpacingItemDecoration(context.resources.getDimensionPixelSize(R.dimen.list_item_margin_horizontal), 8))
            adapter = it
        }
    }

    /**
     * This block runs after the adapter initializer above. The strip therefore ends up with two
     * decorations: the horizontal margin spacing first, then the edge spacing that uses the start
     * padding.
     */
    init {
        recyclerView.run {
            itemView.resources.getDimensionPixelSize(R.dimen.rv_list_padding_start).also { paddingStart ->
                addItemDecoration(EdgeSpacingItemDecoration(this@BabyTrackerHolder, paddingStart, 0))
            }
        }
        view.findViewById<View>(R.id.filter_button).setOnClickListener(this)
        view.findViewById<View>(R.id.footer_button).setOnClickListener(this)
    }

    /**
     * The id is returned only while the check passes for the feed fragment. Otherwise the result
     * is null.
     */
    override fun getTrackingId(): String? {
        if (TrackingManager.isMissingOrInactive(trackerScreen)) {
            return "baby_tracker"
        }
        return null
    }

    override fun getTrackingEvent(): Impression {
        return Impression(
            impressionId = "baby_tracker",
            elementId = "1e384f54acc440478bebd74ff24d92d4",
            elementType = "baby_tracker",
            elementDescription = "baby_tracker",
            properties = trackerScreen.action2
        )
    }

    /**
     * Opens the tracker for the tapped feeding type, for the signed-in user and the feed's child,
     * then logs the tap if the fragment is active. trackable must be non-null here.
     */
    override fun onAdapterChanged(x: FeedingType) {
        val fragment = trackable!!.fragment
        val intent = TrackerIntentBuilder()
            .apply { TrackerIntentBuilder.putTimeRange(extras, fragment.currentRequest.rowId, fragment.activeLocalChildId) }
            .apply { setActivityType(x.feedingType) }
            .buildIntent(fragment.requireContext())
            .apply {
                // The fragment's arguments are added after the time range and activity type.
                // Intent.putExtras overwrites existing keys, so an argument with the same key
                // replaces the value set by the builder.
                fragment.arguments?.also {
                    putExtras(it)
                }
            }
        fragment.startActivity(intent)
        // The activity is started whether or not this check passes. Only the two analytics calls
        // depend on it: a list item click named by the type's localized name, and the
        // Add_feeding_tap event.
        if(TrackingManager.isMissingOrInactive(fragment)) {
            fragment.tracker.trackListItemClick(fragment, fragment.getString(x.feedingName), "baby_tracker", "native")
            val analytics = fragment.tracker
            analytics.dispatchEvent(null, "Add_feeding_tap",
                analytics.buildScreenParams("Parenting","Parenting_feed"))
        }
    }

    /**
     * Walks trackerIconIds in display order and keeps each type whose entry in filterState.entries
     * is true, with true as the default when a type has no entry. For example, if entries holds
     * only 3 set to false, the result is types 1, 2, 4, 5, 8, 7 and 6, in that order.
     */
    fun buildItems(): ArrayList<FeedingType> {
        val items = ArrayList<FeedingType>()

        for (i in trackerIconIds) {
            if (filterState.entries.get(i, true)) {
                // Each listed type maps to a fixed drawable resource. Of the ids in
                // trackerIconIds, only 6 reaches the final else branch.
                val res = if (i == 1) {
                    2131231262
                } else if (i == 2) {
                    2131231260
                } else if (i == 4) {
                    2131231361
                } else if (i == 5) {
                    2131231572
                } else if (i == 8) {
                    2131231407
                } else if (i == 7) {
                    2131231613
                } else if (i == 3) {
                    2131231549
                } else {
                    2131231318
                }
                // Name resources follow the same mapping as the drawables, and 6 again falls to
                // the else branch.
                val name = when (i) {
                    1 -> 2132017998
                    2 -> 2132017997
                    4 -> 2132018001
                    5 -> 2132018004
                    8 -> 2132018005
                    7 -> 2132018008
                    3 -> 2132018003
                    else -> 2132018000
                }
                items.add(
                    FeedingType(i, res, name)
                )
            }
        }
        return items
    }

    /**
     * When trackable is null, neither button does anything. The footer is handled by a separate if
     * after the when, so both checks run on every click.
     */
    override fun onClick(v: View) {
        when {
            // The filter button opens the tracker's history (tab 16) for the user and the feed's
            // child, passing the fragment's arguments as extras.
            v.id == R.id.filter_button && trackable != null -> {
                val fragment = trackable.fragment
                val userLocalId = fragment.currentRequest.rowId
                val intent = TrackerIntentBuilder()
                    .apply { setScreenType(16) }
                    .apply { TrackerIntentBuilder.putTimeRange(extras, userLocalId, fragment.activeLocalChildId) }
                    .buildIntent(fragment.requireContext())
                    .apply {
                        fragment.arguments?.also {
                            putExtras(it)
                        }
                    }
                fragment.startActivity(intent)
                if(TrackingManager.isMissingOrInactive(fragment)) {
                    // The clicked view is cast to TextView to use its label in the log. The filter
                    // button must therefore be a TextView.
                    fragment.tracker.trackListItemClick(fragment, (v as TextView).text.toString(), "baby_tracker", "native")
                    val analytics = fragment.tracker
                    analytics.dispatchEvent(null, "Feeding_history_tap",
                        analytics.buildScreenParams("Parenting","Parenting_feed"))
                }
            }
        }

        // On the footer, the taps are logged before the dialog is handled, so a tap is logged even
        // when the dialog is already showing.
        if (v.id == R.id.footer_button && trackable != null) {
            trackable.fragment.apply {
                if (TrackingManager.isMissingOrInactive(this)) {
                    val analytics = tracker
                    analytics.dispatchEvent(null, "Customize_tracker_tap",
                        analytics.buildScreenParams("Parenting","Parenting_feed"))
                    tracker.trackLinkClickSimple(this, "baby_tracker", (v as TextView).text.toString(), "customize-brt")
                }
                val fm = childFragmentManager
                // The dialog is shown only when no fragment with customizeDialogTag is in the
                // child fragment manager, which stops a second dialog stacking on a visible one.
                if (fm.findFragmentByTag(ParentingFeedFragment.customizeDialogTag) == null) {
                    FeedingHistoryFilterFragment().apply {
                        arguments = Bundle(1).apply {
                            putParcelable(
                                "FeedingHistoryFilterDialogFragment.STATE",
                                FilterState(this@BabyTrackerHolder.filterState)
                            )
                        }
                    }.show(fm, ParentingFeedFragment.customizeDialogTag)
                }
            }
        }
    }

}
