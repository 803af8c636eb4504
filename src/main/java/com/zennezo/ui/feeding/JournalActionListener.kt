/*
 * Acts as a multi-role listener for the journal timeline fragment, where the action code given at
 * construction decides what an item click does. Action 3 opens the date-range popup. Any other
 * code either moves the tracker activity's pager to historyTabIndex or starts a tracker activity
 * with screen type 0x4000. Menu selections change the fragment's time range, and for named options
 * the chosen label is stored as a user value when the current request has an account. The
 * remaining callbacks reload history for a position, forward a selected timeline entry to the
 * adapter's content provider, and log ad hides.
 */
package com.zennezo.ui.feeding

import android.annotation.SuppressLint
import android.view.MenuItem
import android.view.View
import app.activity.Activity2
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.adapter2.ObjectActionListener
import app.breastfeeding.PositionListener
import app.consent2.IabConsentParser
import com.zennezo.R
import com.zennezo.ad.viewholders.OnNativeAdCloseListener
import com.zennezo.ui.fragment.DateRangePickerBuilder
import com.zennezo.ui.fragment.ItemFilter
import com.zennezo.utils.CommonUtils
import androidx.loader.app.LoaderManager

/**
 * action only selects the onItemClick2 branch; the other callbacks ignore it.
 */
class JournalActionListener(private val journalFragment: JournalHistoryTimelineFragment, private val action: Int) :
    ItemFilter,
    PositionListener,
    OnNativeAdCloseListener,
    ObjectActionListener,
    androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    override fun onItemClick2(v: View, item: Any) {
        when(action) {
            3 -> {
                val menuBuilder = IabConsentParser(v.context, v).apply {
                    menu.add(0, R.id.menu_today, 0, R.string.activity_history_date_menu_today)
                    menu.add(0, R.id.menu_yesterday, 0, R.string.activity_history_date_menu_yesterday)
                    menu.add(0, R.id.menu_last_7_days, 0, R.string.activity_history_date_menu_last_7_days)
                    menu.add(0, R.id.menu_last_30_days, 0, R.string.activity_history_date_menu_last_30_days)
                    menu.add(0, R.id.menu_date_range, 0, R.string.activity_history_date_menu_date_range)
                    menu.add(0, R.id.menu_all_time, 0, R.string.activity_history_date_menu_all_time)
                    this.source = journalFragment.holderListener
                }
                val popup = menuBuilder.store as androidx.appcompat.view.menu.MenuPopupHelper
                // Nothing is shown when the popup is already open.
                if (!popup.isShowing) {
                    if (menuBuilder.host == null) {
                        throw IllegalStateException("MenuPopupHelper cannot be used without an anchor")
                    }
                    popup.show()
                }
            }
            else -> {
                // The host must be a TrackerActivity; a null host or a different type throws here.
                val activity = (journalFragment.host as FeedingListener) as TrackerActivity
                activity.let {
                    // Feeding tracker screen is already shown: switch to its page
                    if (it.multiPane && (it.entryFlags and 0x4000) == 0x4000) {
                        val currentPosition = it.historyTabIndex
                        // A historyTabIndex of -1 or less means there is no page to switch to, so
                        // nothing happens.
                        if (it.multiPane && currentPosition > -1) {
                            val pager = it.viewPager
                            pager.setCurrentItem(currentPosition, true)
                        }
                    } else {
                        // Otherwise it starts a tracker activity for the same user and child ids
                        // with screen type 0x4000, the same bit tested in entryFlags above.
                        val context = it
                        context.startActivity(TrackerIntentBuilder()
                                .apply {
                                    TrackerIntentBuilder.putTimeRange(extras, it.userLocalId, it.childLocalId)
                                    this.setScreenType(0x4000)
                                }
                                .buildIntent(context))
                    }
                }
            }
        }
    }

    /**
     * Returns false without loading when the fragment has no host. Otherwise it passes the
     * position and the current fromDate and toDate to loadHistory and returns true.
     */
    override fun isItemEnabled(position: Int): Boolean {
        val fragment = journalFragment
        if (fragment.host != null) {
            val loaderManager = LoaderManager.getInstance(fragment)
            fragment.loadHistory(loaderManager, false, position, 1, fragment.fromDate, fragment.toDate)
            return true
        }
        return false
    }

    override fun onCloseAd(ad: AbstractAdEntry<*>) {
        val fragment = journalFragment
        fragment.tracker.trackHideAd("My Journal", "Journal_timeline_view")
    }

    /**
     * Nothing happens until the fragment has an adapter, and the entry at position must hold an
     * Activity2 or the cast throws.
     */
    override fun onPositionSelected(position: Int) {
        val fragment = journalFragment
        val adapter = fragment.adapter
        if (adapter != null) {
            val item = adapter.getItemAt(position).getValue() as Activity2
            val contentProvider = adapter.contentProvider
            contentProvider?.onEntry(item)
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onMenuItemClick(menuItem: MenuItem): Boolean = with(journalFragment) {
        // Each branch yields the label to store; the custom-range branch yields null, so nothing
        // is stored for it.
        val contentObserver: String? = when(menuItem.itemId) {
            R.id.menu_today -> {
                selectLastDays(0)
                "Today"
            }
            R.id.menu_yesterday -> {
                selectLastDays(-1)
                "Yesterday"
            }
            R.id.menu_last_7_days -> {
                selectLastDays(7)
                "SevenDays"
            }
            R.id.menu_last_30_days -> {
                selectLastDays(30)
                "ThirtyDays"
            }
            R.id.menu_date_range -> {
                val context = requireContext()
                val fragmentManager = childFragmentManager
                // A picker already attached under this tag is left alone rather than duplicated.
                if (fragmentManager.findFragmentByTag(JournalHistoryTimelineFragment.DATEPICKER_KEY) == null) {
                    val today = System.currentTimeMillis()
                    val day = calendar.apply {
                        timeInMillis = today
                        CommonUtils.setToStartOfDay(this)
                    }
                    // todayRange must be non-null, or the !! below throws.
                    val selectedRange = todayRange
                    val period = DateRangePickerBuilder().apply {
                        // minDate becomes Long.MIN_VALUE and maxDate the end of todayRange.
                        if (selectedRange!!.second >= Long.MIN_VALUE) {
                            minDate = Long.MIN_VALUE
                            maxDate = selectedRange.second
                        }
                        title = context.getString(R.string.activity_history_date_range_picker_title)
                        // The current selection is preselected only when fromDate is not after
                        // toDate.
                        if (fromDate <= toDate) {
                            selectionStart = fromDate
                            selectionEnd = toDate
                        }
                    }.build()

                    period.show(fragmentManager, JournalHistoryTimelineFragment.DATEPICKER_KEY)
                }
                null
            }
            R.id.menu_all_time -> {
                // Both bounds as Long.MIN_VALUE are what this code passes for the all-time range.
                timeRangeListener.onRangeChanged(Long.MIN_VALUE, Long.MIN_VALUE)
                "All time"
            }
            else -> throw UnsupportedOperationException()
        }
        // The label is stored only when the current request has an account; for example, choosing
        // the last-7-days option stores SevenDays under journal_u_s_timerange_option.
        contentObserver?.let {
            val user = currentRequest
            if (user.hasAccount()) {
                user.setUserValue("journal_u_s_timerange_option", it)
            }
        }
        // Every handled id returns true; unknown ids throw before reaching this line.
        true
    }
}
