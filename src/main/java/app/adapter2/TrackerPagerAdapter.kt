package app.adapter2

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

import app.dispatch4.ItemRefresher
import com.zennezo.ui.feeding.FeedingHistoryFragment
import com.zennezo.ui.feeding.FeedingHistoryTimelineFragment
import com.zennezo.ui.feeding.TrackerActivity

class TrackerPagerAdapter(
    val context: Context,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val startTime: Long,
    private val endTime: Long,
    val arguments: Bundle?,
) : ItemRefresher(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        when (position) {
            0 -> {
                val f = FeedingHistoryTimelineFragment()
                // Copied so adding the time range never changes the caller's bundle; null
                // arguments become an empty bundle.
                val fragmentArgs = Bundle(arguments ?: Bundle.EMPTY)
                fragmentArgs.putLong(TrackerActivity.EXTRA_START_TIME, startTime)
                fragmentArgs.putLong(TrackerActivity.EXTRA_END_TIME, endTime)
                f.arguments = fragmentArgs
                return f
            }
            1 -> {
                val f = FeedingHistoryFragment()
                // The history fragment receives only the time range, not the extra arguments.
                val fragmentArgs = Bundle(2)
                fragmentArgs.putLong(TrackerActivity.EXTRA_START_TIME, startTime)
                fragmentArgs.putLong(TrackerActivity.EXTRA_END_TIME, endTime)
                f.arguments = fragmentArgs
                return f
            }
        }
        // Only positions 0 and 1 exist, matching getItemCount.
        throw IllegalStateException("Unsupported position: $position")
    }
}
