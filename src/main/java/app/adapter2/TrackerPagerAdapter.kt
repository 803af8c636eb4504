/*
 * Pages a tracker screen into two fragments: a feeding timeline and a feeding history.
 * createFragment builds each page with the user and child ids as arguments, and onConfigureTab
 * gives each tab its label. Any position other than 0 or 1 throws in both methods.
 */
package app.adapter2

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.google.android.material.tabs.TabLayout

import app.dispatch4.ItemRefresher
import com.zennezo.ui.feeding.FeedingHistoryFragment
import com.zennezo.ui.feeding.FeedingHistoryTimelineFragment
import com.zennezo.ui.feeding.TrackerActivity
import com.zennezo.R

class TrackerPagerAdapter(
    val context: Context,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val userLocalId: Long,
    private val childLocalId: Long,
    val args: Bundle?,
) : ItemRefresher(fragmentManager, lifecycle) {

    /**
     * Must match the positions handled in createFragment and onConfigureTab.
     */
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        when (position) {
            0 -> {
                val f = FeedingHistoryTimelineFragment()
                // Copied so adding the user and child ids never changes the caller's bundle; null
                // arguments become an empty bundle.
                val fragmentArgs = Bundle(args ?: Bundle.EMPTY)
                fragmentArgs.putLong(TrackerActivity.EXTRA_USER_LOCAL_ID, userLocalId)
                fragmentArgs.putLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, childLocalId)
                f.arguments = fragmentArgs
                return f
            }
            1 -> {
                val f = FeedingHistoryFragment()
                // The history fragment receives only the user and child ids, not the extra
                // arguments.
                val fragmentArgs = Bundle(2)
                fragmentArgs.putLong(TrackerActivity.EXTRA_USER_LOCAL_ID, userLocalId)
                fragmentArgs.putLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, childLocalId)
                f.arguments = fragmentArgs
                return f
            }
        }
        // Reached only for positions outside 0 and 1.
        throw IllegalStateException("Unsupported position: $position")
    }

    /**
     * Labels the tab of each page, in createFragment's positions.
     */
    fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = when (position) {
            0 -> context.getString(R.string.feeding_tab_timeline)
            1 -> context.getString(R.string.feeding_history)
            else -> throw IllegalStateException("Unsupported position: $position")
        }
    }
}
