/*
 * Supplies the two pages of a ViewPager2 feeding history screen, a timeline page and a summary
 * page, along with their tab titles. Position 0 builds the timeline fragment from a copy of the
 * caller's bundle, and buildArgs then adds the user and child ids. Position 1 builds the history
 * fragment with only those two ids, stored under the tracker activity's extra keys. Any other
 * position throws, both in createFragment and in getPageTitle.
 */
package com.zennezo.ui.adapter

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zennezo.ui.feeding.FeedingHistoryFragment
import com.zennezo.ui.feeding.FeedingHistoryTimelineFragment
import com.zennezo.ui.feeding.TrackerActivity
import com.qualalia.view.R

class FeedingHistoryPageAdapter(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val userLocalId: Long,
    private val childLocalId: Long,
    private val fragmentArgs: Bundle?,
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            POS_TIMELINE -> FeedingHistoryTimelineFragment().also {
                // Copying into a new Bundle leaves the shared fragmentArgs untouched when
                // buildArgs adds the ids; a null fragmentArgs starts from an empty copy.
                it.arguments = Bundle(fragmentArgs ?: Bundle.EMPTY).also { arg ->
                    FeedingHistoryTimelineFragment.buildArgs(arg, userLocalId, childLocalId)
                }
            }
            // The summary page is the tracker's history screen, on the ids it reads (as
            // TrackerPagerAdapter hands them over).
            POS_SUMMARY -> FeedingHistoryFragment().also {
                // Capacity 2 fits the two long extras; fragmentArgs is not passed on to this page.
                it.arguments = Bundle(2).apply {
                    putLong(TrackerActivity.EXTRA_USER_LOCAL_ID, userLocalId)
                    putLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, childLocalId)
                }
            }
            else -> throw IllegalStateException("Unsupported position: $position")
        }
    }

    /**
     * Titles use the same positions as createFragment, so both when blocks must change together.
     */
    fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            POS_TIMELINE -> context.getString(R.string.feeding_tab_timeline)
            POS_SUMMARY -> context.getString(R.string.feeding_tab_summary)
            else -> throw IllegalStateException("Unsupported position: $position")
        }
    }

    /**
     * Must match the number of POS_ constants, since a larger count would reach the throwing else
     * branches.
     */
    override fun getItemCount(): Int = 2

    companion object {
        const val POS_TIMELINE = 0
        const val POS_SUMMARY = 1
    }
}
