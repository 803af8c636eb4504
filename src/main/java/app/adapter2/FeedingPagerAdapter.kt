/*
 * Supplies pager fragments in one of two modes, fixed by which constructor runs. One mode is a
 * two-page journal, home then history timeline, built from an optional Bundle. The other returns
 * the fragments from a caller-supplied list as they are. kind records the mode, and data holds
 * either the Bundle or the list, cast back on each call.
 */
package app.adapter2

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import app.dispatch4.ItemRefresher
import com.zennezo.ui.feeding.JournalHomeFragment
import com.zennezo.ui.feeding.JournalHistoryTimelineFragment

public class FeedingPagerAdapter : ItemRefresher {

    /**
     * 0 for the Bundle mode and 1 for the list mode; it never changes after construction.
     */
    private val kind: Int
    val context: Context
    val data: Any?

    public constructor(
        context: Context,
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        fragmentList: ArrayList<Triple<Any, Fragment, Any>>
    ) : super(fragmentManager, lifecycle) {
        kind = 1
        this.context = context
        data = fragmentList
    }

    public constructor(
        context: Context,
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        args: Bundle?
    ) : super(fragmentManager, lifecycle) {
        kind = 0
        this.context = context
        data = args
    }

    /**
     * The Bundle mode always has two pages; the list mode has one page per triple.
     */
    override fun  getItemCount() = when(kind) {
        0 -> 2
        else -> (data as ArrayList<*>).size
    }


    override fun createFragment(position: Int) = when(kind) {
        0 -> {
            val args = data as Bundle?
            when(position) {
                0 -> {
                    val fragment = JournalHomeFragment()
                    // Both pages get the same Bundle instance, or null when none was given.
                    fragment.arguments = args
                    fragment
                } 1 -> {
                    val fragment = JournalHistoryTimelineFragment()
                    fragment.arguments = args
                    fragment
                }
                else -> throw IllegalStateException("Unsupported position: $position")
            }
        } else -> {
            val triple = (data as ArrayList<Triple<Any, Fragment, Any>>)[position]
            val fragment = triple.second
            // Only the second element of each triple is used. tab_position is written only when
            // the fragment already has arguments, so a fragment without arguments is returned
            // without it.
            fragment.arguments?.putInt("tab_position", position)
            fragment
        }
    }

}
