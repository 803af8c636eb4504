/*
 * Handles the feeding history screen's date-filter taps and ad closing for a
 * FeedingHistoryFragment, keeping no state of its own. A tap on the date control builds a fresh
 * popup with six range options and shows it. onMenuItemClick handles menu selections: it maps
 * preset options to selectDateRange offsets, maps the all-time option to a range callback with
 * Long.MIN_VALUE bounds, and opens a date range picker dialog for the custom option. Closing a
 * native ad only reports the hide to the fragment's tracker.
 */
package com.zennezo.ui.feeding

import android.annotation.SuppressLint
import android.view.MenuItem
import android.view.View
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.adapter2.ObjectActionListener
import app.consent2.IabConsentParser
import com.zennezo.R
import com.zennezo.ad.viewholders.OnNativeAdCloseListener
import com.zennezo.ui.fragment.DateRangePickerBuilder
import com.zennezo.utils.CommonUtils

/**
 * Every callback reads and writes through historyFragment; the custom-range path calls
 * requireContext, which throws if the fragment is detached.
 */
class FeedingHistoryActionListener(private val historyFragment: FeedingHistoryFragment) :
    OnNativeAdCloseListener, ObjectActionListener, androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {

    /**
     * The menu is rebuilt on every click, and the item ids added here are the ones onMenuItemClick
     * switches on, so a new option needs a matching branch there or it throws
     * UnsupportedOperationException.
     */
    override fun onItemClick2(v: View, item: Any) {
        val fragment = historyFragment

        IabConsentParser(v!!.context, v).let { menuBuilder ->
            menuBuilder.menu.add(0, R.id.menu_today, 0, R.string.activity_history_date_menu_today)
            menuBuilder.menu.add(0, R.id.menu_yesterday, 0, R.string.activity_history_date_menu_yesterday)
            menuBuilder.menu.add(0, R.id.menu_last_7_days, 0, R.string.activity_history_date_menu_last_7_days)
            menuBuilder.menu.add(0, R.id.menu_last_30_days, 0, R.string.activity_history_date_menu_last_30_days)
            menuBuilder.menu.add(0, R.id.menu_date_range, 0, R.string.activity_history_date_menu_date_range)
            menuBuilder.menu.add(0, R.id.menu_all_time, 0, R.string.activity_history_date_menu_all_time)
            menuBuilder.source = fragment.adStateListener
            val popup = menuBuilder.store as androidx.appcompat.view.menu.MenuPopupHelper
            // A second tap while the popup is still open returns early instead of showing it
            // twice.
            if (popup.isShowing) {
                return
            }
            // Without an anchor view the popup cannot be positioned, so this fails before show is
            // called.
            if (menuBuilder.host == null) {
                throw IllegalStateException("MenuPopupHelper cannot be used without an anchor")
            }
            popup.show()
        }
    }

    override fun onCloseAd(ad: AbstractAdEntry<*>) {
        val tracker = historyFragment.tracker
        tracker.trackHideAd("Feeding Tracker", "Feeding Tracker | History")
    }

    @SuppressLint("NonConstantResourceId")
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val fragment = historyFragment

        // The preset offsets are 0 for today, -1 for yesterday, and 7 and 30 for the last that
        // many days; selectDateRange decides how they become bounds.
        when(menuItem.itemId) {
            R.id.menu_today -> fragment.selectDateRange(0)
            R.id.menu_yesterday -> fragment.selectDateRange(-1)
            R.id.menu_last_7_days -> fragment.selectDateRange(7)
            R.id.menu_last_30_days -> fragment.selectDateRange(30)
            // Long.MIN_VALUE for both ends is what this code passes to the range controller for
            // the all-time option.
            R.id.menu_all_time -> fragment.rangeController.onRangeChanged(Long.MIN_VALUE, Long.MIN_VALUE)
            R.id.menu_date_range -> {
                val context = fragment.requireContext()
                val fragmentManager = fragment.childFragmentManager
                // The tag lookup keeps a repeated tap from stacking a second picker while one is
                // already attached.
                if (fragmentManager.findFragmentByTag(FeedingHistoryFragment.datePickerTag) == null) {
                    // Requires an active child here and a non-null dateRange below; either being
                    // null throws.
                    val startDate = fragment.activeChild!!.birthday
                    // This reuses the fragment's shared calendar, which is left at the start of
                    // the birthday's day afterwards.
                    val day = fragment.calendar.apply {
                        timeInMillis = startDate
                        CommonUtils.setToStartOfDay(this)
                    }
                    val selectedRange = fragment.dateRange!!
                    DateRangePickerBuilder().apply {
                        val startOfDay = day.timeInMillis
                        // The picker bounds, from the start of the birthday's day to the range
                        // end, are set only when they form a valid span; a birthday later than
                        // dateRange.second leaves minDate and maxDate at the builder's defaults.
                        if (startOfDay <= selectedRange.second) {
                            minDate = startOfDay
                            maxDate = selectedRange.second
                        }
                        title = context.getString(R.string.activity_history_date_range_picker_title)
                        // The current selection is preselected only when fromDate is not after
                        // toDate.
                        if (fragment.fromDate <= fragment.toDate) {
                            selectionStart = fragment.fromDate
                            selectionEnd = fragment.toDate
                        }
                    }.build().show(fragmentManager, FeedingHistoryFragment.datePickerTag)
                }
            }
            else -> throw UnsupportedOperationException()
        }
        // Every handled id returns true; unknown ids throw before reaching this line.
        return true
    }
}
