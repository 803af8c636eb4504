/*
 * Routes several UI callbacks from the feeding history timeline back to its fragment: loader
 * restarts, a date picker, ad-close tracking, entry updates and date selection. The class holds no
 * state of its own and reads or changes the fragment's historyState, calendar, adapter and
 * tracker. The two callbacks that start loaders do so only while the fragment has a host, so when
 * they arrive after detach they do nothing.
 */
package com.zennezo.ui.feeding

import android.text.TextUtils
import android.view.View
import androidx.fragment.app.DialogFragment
import app.activity.Activity2
import app.adapter2.ObjectActionListener
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.breastfeeding.PositionListener
import app.helpers.ConfigHelpers
import com.google.android.material.datepicker.MaterialDatePicker
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.zennezo.ad.viewholders.OnNativeAdCloseListener
import com.zennezo.ui.fragment.CalendarConstraintsHelper
import com.zennezo.ui.fragment.DateSetListener
import com.zennezo.ui.fragment.ItemFilter
import androidx.loader.app.LoaderManager

class FeedingFragmentListener(@JvmField val fragment: FeedingHistoryTimelineFragment) : ItemFilter,
    PositionListener, OnNativeAdCloseListener,
    ObjectActionListener, DateSetListener {

    /**
     * Returns true only when it could restart the feed loader for position, which needs an
     * attached fragment. While detached it does nothing and returns false.
     */
    override fun isItemEnabled(position: Int): Boolean {
        val fragment = fragment
        if (fragment.host != null) {
            val loaderManager = LoaderManager.getInstance(fragment)
            fragment.startFeedLoader(
                loaderManager,
                false,
                position,
                1
            )
            return true
        }
        return false
    }

    override fun onItemClick2(view: View, o: Any) {
        val timestamp = o as Long?
        val fragment = fragment
        val historyState = fragment.historyState
        if (historyState != null) {
            val fm = fragment.childFragmentManager
            // The tag lookup stops a second tap from stacking another picker while one is already
            // showing.
            if (fm.findFragmentByTag("I9.d") as DialogFragment? == null) {
                // Long.MIN_VALUE marks an unset bound. An end earlier than the start is dropped:
                // start 100 with end 50 gives no end bound, while an unset start with end 50 keeps
                // it.
                val start =
                    if (historyState.start != Long.MIN_VALUE) historyState.start else Long.MIN_VALUE
                val end =
                    if (historyState.end != Long.MIN_VALUE && (start == Long.MIN_VALUE || start <= historyState.end)) historyState.end else Long.MIN_VALUE
                // The click payload must be a non-null Long, because the !! throws on a null one.
                val selection: Long = timestamp!!
                val builder = MaterialDatePicker.Builder.datePicker()
                if (!TextUtils.isEmpty(null)) {
                    builder.setTitleText(null)
                }
                val dateConverter = f_2(7)
                CalendarConstraintsHelper.applyDateRange(builder, dateConverter, start, end)
                if (selection != Long.MIN_VALUE) {
                    builder.setSelection(dateConverter.W0(selection))
                }
                val dialog = builder.build()
                ConfigHelpers.attachPositiveClickListener(dialog)
                dialog.show(fm, "I9.d")
            }
        }
    }

    override fun onCloseAd(ad: AbstractAdEntry<*>) {
        fragment.tracker.trackHideAd("Feeding Tracker", "Feeding Tracker | History")
    }

    /**
     * The item at position must wrap an Activity2. Nothing happens if the adapter or its callbacks
     * are null.
     */
    override fun onPositionSelected(position: Int) {
        val adapter = fragment.adapter
        if (adapter != null) {
            val entry = adapter.getItemAt(position).value as Activity2
            val callbacks = adapter.callbacks
            callbacks?.onEntry(entry)
        }
    }

    override fun onDateSet(dialogFragment: DialogFragment, year: Int, month: Int, dayOfMonth: Int) {
        val fragment = fragment
        if (fragment.host != null) {
            // The calendar is set to now first, so the chosen date keeps the current time of day:
            // picking a date at 14:30 gives that date at 14:30. Calendar.set takes a 0-based
            // month, so month must arrive 0-based.
            val currentTimeMillis = System.currentTimeMillis()
            val calendar = fragment.calendar
            calendar.timeInMillis = currentTimeMillis
            calendar[year, month] = dayOfMonth
            val loaderManager = LoaderManager.getInstance(fragment)
            fragment.startTrackerLoader(loaderManager, calendar.timeInMillis)
        }
    }

}
