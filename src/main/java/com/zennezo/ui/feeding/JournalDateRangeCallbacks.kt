/*
 * Handles date-range and listener callbacks for the journal timeline fragment. A new range is
 * saved as three user values on the fragment's current request only when that request has an
 * account, then passed on to the fragment's own range listener in every case; listener
 * registration goes to its lifecycle helper.
 */
package com.zennezo.ui.feeding

import com.zennezo.ui.fragment.FragmentLifecycleListener
import com.zennezo.ui.fragment.ItemCallback

class JournalDateRangeCallbacks(
    val f: JournalHistoryTimelineFragment,
) : RangeListener, ItemCallback {

    override fun onItemSelected(listener: FragmentLifecycleListener) {
        f.lifecycleHelper.register(listener)
    }

    override fun onItemUpdated(listener: FragmentLifecycleListener) {
        f.lifecycleHelper.unregister(listener)
    }

    override fun onRangeChanged(fromDate: Long, toDate: Long) {
        val currentRequest = f.currentRequest
        if (currentRequest.hasAccount()) {
            // The option is set to "Custom" and both bounds are stored as decimal millisecond
            // strings, for example 1000 becomes the text "1000".
            currentRequest.setUserValue(
                "journal_u_s_timerange_option",
                "Custom",
            )
            currentRequest.setUserValue(
                "journal_u_c_s_from_date",
                fromDate.toString(),
            )
            currentRequest.setUserValue(
                "journal_u_c_s_to_date",
                toDate.toString(),
            )
        }
        f.timeRangeListener.onRangeChanged(fromDate, toDate)
    }

}
