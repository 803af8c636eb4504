/*
 * Supplies the fragments of a tabbed pager through ItemRefresher. The type given at construction
 * fixes the pages: the community type gives a discover page and a bookmarks page, and any other
 * type gives three tools pages, each given arguments for its tool list, page index and a tracking
 * name taken from its title.
 */
package app.adapter2

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment
import app.dispatch4.ItemRefresher
import app.tools.ToolType
import app.tools.ToolsFragment
import app.tracking4.TrackingHelper
import com.zennezo.R
import com.zennezo.ui.fragment.BookmarksFragment

class TabPagerAdapter(
        private val context: Context,
        fm: FragmentManager,
        lifecycle: Lifecycle,
        private val type: Int
) : ItemRefresher(fm, lifecycle) {

    companion object {
        const val TAB_TYPE_COMMUNITY = 0
        const val TAB_TYPE_TOOLS = 1

        // Positions outside 0..2 fall back to the first page
        @JvmStatic
        fun sanitizePosition(position: Int): Int = when (position) {
            // The else branch recurses with 0, which returns at once, so 5 or -1 both become 0.
            0, 1, 2 -> position
            else -> sanitizePosition(0)
        }
    }

    /**
     * Any type other than TAB_TYPE_COMMUNITY, not only TAB_TYPE_TOOLS, gets three pages.
     */
    override fun getItemCount() = when (type) {
        TAB_TYPE_COMMUNITY -> 2
        else -> 3
    }

    /**
     * The titles are the tools titles whatever the type, and positions past 2 throw.
     */
    fun getPageTitle(position: Int): CharSequence = when (position) {
        0 -> R.string.tab_tools_pregnancy
        1 -> R.string.tab_tools_ovulation
        2 -> R.string.tab_tools_baby
        else -> throw IllegalStateException("Unsupported position: $position")
    }.let { context.getString(it) }

    override fun createFragment(position: Int): Fragment {
        return when (type) {
            TAB_TYPE_COMMUNITY -> {
                when (position) {
                    0 -> CommunityDiscoverFragment.getInstance()
                    1 -> BookmarksFragment()
                    else -> throw IllegalStateException("Unsupported position: $position")
                }
            }
            else -> {
                // This local type shadows the constructor property and carries the page index as
                // the screen type; position 1 gives 1 with the ovulation and due date tools.
                val (type, items) = when (position) {
                    0 -> 0 to arrayOf(ToolType.MY_JOURNAL, ToolType.BABY_TRACKER)
                    1 -> 1 to arrayOf(ToolType.OVULATION_CALCULATOR, ToolType.DUE_DATE_CALCULATOR)
                    2 -> 2 to arrayOf(ToolType.RECIPES, ToolType.BABY_PRODUCTS)
                    else -> throw IllegalStateException("Unsupported position: $position")
                }

                // The title is resolved through context, then passed to sanitizeEventName.
                val arg = TrackingHelper.sanitizeEventName(getPageTitle(position).toString())

                ToolsFragment().apply {
                    arguments = Bundle(3).apply {
                        // Tools go in as their enum constant names.
                        putStringArrayList(ToolsFragment.ITEMS_KEY, items.mapTo(ArrayList(items.size)) { it.name })
                        putInt(ToolsFragment.SCREEN_TYPE_KEY, type)
                        putString(ToolsFragment.SCREEN_VIEW_TACTIC_KEY, arg)
                    }
                }
            }
        }
    }
}
