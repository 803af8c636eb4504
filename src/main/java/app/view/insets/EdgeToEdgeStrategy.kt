package app.view.insets

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

/**
 * How views make room for the system bars and the keyboard when the app draws edge to edge. The
 * helpers in EdgeToEdgeKt forward to the strategy chosen for the device.
 */
interface EdgeToEdgeStrategy {
    /** Pads a content view at its sides, and at the top too when t is set. */
    fun setSelectedState(v: View, t: Boolean)

    /** Pads a toolbar-like view at its sides, and under the status bar when t is set. */
    fun setEnabledState(v: View, t: Boolean)

    /** Pads a view at its sides and bottom (above the navigation bar). */
    fun onViewAttached(view: View)

    /** Pads a view on every side, the keyboard included. */
    fun onViewRecycled(view: View)

    fun onTabLayoutReady(tabLayout: TabLayout)

    fun onAppBarAttached(appBarLayout: AppBarLayout)

    fun onRecyclerViewReady(recyclerView: RecyclerView)

    fun attachListener(view: View, listener: OnApplyWindowInsetsListener)

    fun onAttachContainer(container: ViewGroup)
}
