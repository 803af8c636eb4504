package app.dispatch4

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Base of the app's ViewPager2 page adapters: a subclass gives the page count and creates the
 * fragment of each position; the library's FragmentStateAdapter adds, keeps and restores those
 * fragments in the given FragmentManager along the given lifecycle.
 */
abstract class ItemRefresher(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle)
