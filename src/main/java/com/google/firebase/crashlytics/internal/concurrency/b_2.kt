/*
 * Routes callbacks from many screens and adapters into the object held in b. One class implements
 * eight listener and supplier interfaces, and each method casts b to the owner type it expects and
 * forwards the event there. Where one interface has several owners (item clicks, suppliers, tab
 * titles), the int a picks the branch and also fixes what type b and the incoming item must have.
 * Both fields are set once at construction, and a wrong pairing fails with a ClassCastException at
 * the first callback.
 */
package com.google.firebase.crashlytics.internal.concurrency

import supplier.AccountSupplier
import app.adapter2.FeedingPagerAdapter
import app.adapter2.ObjectActionListener
import app.adapter2.OnSelectListener
import app.adapter2.TabsPagerAdapter
import app.article.adapter.ItemActionListener
import app.deeplink.DeepLinkHandler
import app.feed.model.Group2
import app.network.NetworkAvailabilityListener
import app.consent.Product
import app.breastfeeding.FeedingUtils
import app.ads2.VideoEntry
import app.ui.widgets.TouchInterceptor
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Supplier
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zennezo.R
import com.zennezo.ui.CommunityActivity
import com.zennezo.ui.CompleteProfileStepsActivity
import com.zennezo.ui.feeding.BaseFeedingEditFragment
import com.zennezo.ui.feeding.DefaultWidgetItem
import com.zennezo.ui.feeding.JournalFragment
import com.zennezo.ui.feeding.JournalHomeFragment
import com.zennezo.ui.feeding.SymptomItem
import com.zennezo.ui.feeding.SymptomWidgetItem
import com.zennezo.ui.feeding.SymptomsRelatedContentActivity
import com.zennezo.ui.feeding.TrackerActivity
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.ui.fragment.BabyGuideDetailFragment
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.ui.fragment.BabySizeComparisonCategoryCardFragment
import com.zennezo.ui.fragment.CategoryDetailFragment
import com.zennezo.ui.fragment.CommunityFragment
import com.zennezo.ui.fragment.GroupsFragment

/**
 * Shared callback object: [b] is the object the callback acts on and [a] selects
 * which behaviour applies where one interface serves several owners.
 */
class b_2(@JvmField val b: Any, @JvmField val a: Int) :
    ObjectActionListener, TouchInterceptor, TabLayoutMediator.TabConfigurationStrategy, AccountSupplier,
    Supplier<Any?>, ItemActionListener, OnSelectListener, NetworkAvailabilityListener {

    /**
     * Dispatches on a (7, 15, 19, 23, 27, otherwise). Each branch casts item to its own type, so
     * an item of another type throws.
     */
    override fun onItemClick2(view: View, item: Any) {
        when (a) {
            // The tapped Product is reduced to its kind before it reaches the activity.
            7 -> (b as CompleteProfileStepsActivity).handleStepTap((item as Product).getKind())
            15 -> {
                val deepLink = item as String
                with(b as JournalFragment<*>) {
                    // No intent is started when deepLink.startsWith("#", false) returns true.
                    if (!deepLink.startsWith("#", false)) {
                        // requireContext() below throws if the fragment is no longer attached when
                        // the tap arrives.
                        val deepLinkHandler = DeepLinkHandler().apply {
                            setUrl(deepLink)
                            setProviderData(this@with)
                        }
                        // A null intent from the handler means nothing is started and no error is
                        // raised.
                        deepLinkHandler.buildViewIntent(requireContext())?.let {
                            startActivity(it)
                        }
                    }
                }
            }
            19 -> {
                val act = item as Int
                with(b as JournalHomeFragment) {
                    val builder = TrackerIntentBuilder()
                    // The time range is written into the builder's extras before the activity type
                    // is set and the intent is built from view.context.
                    TrackerIntentBuilder.putTimeRange(builder.extras, recordId, childId)
                    builder.setActivityType(act)
                    val intent = builder.buildIntent(view.context)
                    startActivity(intent)
                }
            }
            23 -> {
                val child = item as SymptomItem
                with(b as SymptomsRelatedContentActivity) {
                    val itemUrl = child.entry.value
                    // The when has no else, so only these two item kinds are handled. For a
                    // SymptomWidgetItem the title is the esr_lower string, an underscore, then the
                    // symptom name.
                    val title = when (child) {
                        is DefaultWidgetItem -> getString(R.string.esr_lower)
                        is SymptomWidgetItem ->
                            "${getString(R.string.esr_lower)}_${FeedingUtils.getSymptomName(child.symptomId, this)}"
                    }
                    // The click is tracked before the intent is built, so it is recorded even when
                    // no intent results.
                    tracker.trackLinkClickSimple(this, null, title, itemUrl)
                    // Parses the same entry value and sets the Uri directly, where kind 15 passes
                    // the raw string through setUrl.
                    val deepLink = Uri.parse(child.entry.value)
                    val deepLinkHandler = DeepLinkHandler()
                    deepLinkHandler.uri = deepLink
                    deepLinkHandler.setProviderData(this)
                    deepLinkHandler.buildViewIntent(this)?.let {
                        startActivity(it)
                    }
                }
            }
            // Kind 27 records the result position before opening the community. The fallback
            // branch opens it without tracking, and both throw if iconUrl is null.
            27 -> {
                val group = item as Group2
                with(b as GroupsFragment) {
                    trackResultTap(group.position)
                    val activity = view.context
                    startActivity(CommunityActivity.createIntent(activity, group.iconUrl!!))
                }
            }
            else -> {
                val group = item as Group2
                with(b as CategoryDetailFragment) {
                    val activity = view.context
                    startActivity(CommunityActivity.createIntent(activity, group.iconUrl!!))
                }
            }
        }
    }

    override fun onAvailabilityChanged(available: Boolean) {
        with(b as CommunityFragment) {
            // Losing the network leaves the page as it is.
            if (available) {
                reopenFailedPage()
            }
        }
    }

    /**
     * The equality guard makes a repeated selection of the current stage a no-op: no reload, no
     * reset, no new screen view.
     */
    override fun onSelected(position: Int) {
        with(b as BabySizeComparisonCategoryCardFragment) {
            if (stageIndex != position) {
                stageIndex = position
                impressionTracker?.resetAll()
                // The cards of the new week come from the loader (restarted for another week).
                initLoader()
                // If either the adapter or the recycler view is null, the due date text and
                // scrolling are skipped, but the tracking below still runs.
                categoriesAdapter?.let {
                    categoriesRecyclerView?.let { rv ->
                        updateDueDateText(position, dueDateMillis)
                        val selection = it.selectPosition(position)
                        // NO_POSITION from selectPosition means there is no row to scroll to.
                        if (selection != RecyclerView.NO_POSITION) {
                            rv.scrollToPosition(selection)
                        }
                    }
                }
                // Runs once per actual stage change, after the views are updated: the new week is
                // tracked as a new screen view (its content stage comes from stageIndex).
                stopScreenTracking()
                trackScreenIfVisible()
            }
        }
    }

    /** Kind 14: the edited session (DateTimePickerHelper's date source); 16/21 (bottle, pump): the account
     * whose liquid unit the unit spinner shows. */
    override fun get(): Any? =
        when (a) {
            // Any a other than 14 falls to this branch, so b must then be a BaseCallbackFragment.
            14 -> (b as BaseFeedingEditFragment<*, *>).session
            else -> (b as BaseCallbackFragment).getCurrentRequest()
        }

    override fun onItemAction(extra: View, item: VideoEntry) {
        with(b as BabyGuideDetailFragment) {
            // The clicked view is ignored; only the entry and a false flag reach videoOpen.
            videoOpen(item, false)
        }
    }

    override fun onInterceptTouchEvent(group: ViewGroup, event: MotionEvent): Boolean {
        // Kind 9: the prompt's touch listener (PostalAddressPromptActivity) also sees the touches its
        // container intercepts.
        (b as View.OnTouchListener).onTouch(group, event)
        // The listener's own result is discarded and false is always returned, so the container
        // never takes over the gesture and its children still receive it.
        return false
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        when (a) {
            10 -> {
                // Titles are indexed by tab position, so a position past the list throws.
                tab.text = (b as TabsPagerAdapter).titles[position]
            }
            20 -> {
                val c = (b as FeedingPagerAdapter).context
                // Only positions 0 and 1 have titles; for example, position 2 throws
                // IllegalStateException.
                tab.text = when (position) {
                    0 -> c.getString(R.string.tab_breastfeeding)
                    1 -> c.getString(R.string.tab_bottle_feeding)
                    else -> throw IllegalStateException("Unsupported position: $position")
                }
            }
            else -> {
                val opt = (b as TrackerActivity).pagerAdapter.titles[position]
                tab.text = opt
            }
        }
    }

}
