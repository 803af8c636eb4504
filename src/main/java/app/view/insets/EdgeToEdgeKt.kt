@file:JvmName("EdgeToEdgeKt")

package app.view.insets

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import app.build.FeatureFlags
import app.insets.InsetsModern
import com.google.android.material.tabs.TabLayout
import app.json.JsonMapper
import java.util.WeakHashMap

/**
 * Each helper forwards to a differently named strategy method, so keep these pairings when
 * editing.
 */
fun setupEdgeToEdge(view: View) {
    edgeToEdgeImpl.setSelectedState(view, false)
}

fun setupBottomInsets(view: View) {
    edgeToEdgeImpl.onViewAttached(view)
}

fun setupRecyclerInsets(view: RecyclerView) {
    edgeToEdgeImpl.onRecyclerViewReady(view)
}

fun setupToolbarInsets(view: Toolbar) {
    edgeToEdgeImpl.setEnabledState(view, true)
}

fun setupTabInsets(view: TabLayout) {
    edgeToEdgeImpl.onTabLayoutReady(view)
}

fun setupImeInsets(view: View) {
    edgeToEdgeImpl.onViewRecycled(view)
}

/**
 * Keeps a floating view (a FAB) clear of the navigation bar: its bottom margin is the one it was
 * laid out with plus the navigation bar's bottom inset. Can be combined with applyEndMargin.
 */
fun applyBottomMargin(view: View) {
    marginInsetsOf(view).bottom = true
    addInsetsListener(view, marginInsetsOf(view))
}

/**
 * The end-side twin of applyBottomMargin: the end margin grows by the navigation bar's (and
 * cutout's) inset on the view's end side, as when the bar sits at the side in landscape.
 */
fun applyEndMargin(view: View) {
    marginInsetsOf(view).end = true
    addInsetsListener(view, marginInsetsOf(view))
}

/** One margin listener per view, so applyBottomMargin and applyEndMargin don't replace each other. */
private val marginListeners = WeakHashMap<View, MarginInsetsListener>()

private fun marginInsetsOf(view: View): MarginInsetsListener =
    marginListeners.getOrPut(view) {
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams
        MarginInsetsListener(lp?.bottomMargin ?: 0, lp?.marginEnd ?: 0)
    }

/** Adds the navigation-bar insets to the margins the view had when first set up. */
private class MarginInsetsListener(val baseBottom: Int, val baseEnd: Int) : OnApplyWindowInsetsListener {
    var bottom = false
    var end = false

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val lp = v.layoutParams as? ViewGroup.MarginLayoutParams ?: return insets
        val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.displayCutout())
        if (bottom) {
            lp.bottomMargin = baseBottom + bars.bottom
        }
        if (end) {
            lp.marginEnd = baseEnd + if (v.layoutDirection == View.LAYOUT_DIRECTION_RTL) bars.left else bars.right
        }
        v.layoutParams = lp
        return insets
    }
}

fun addInsetsListener(view: View, listener: OnApplyWindowInsetsListener) {
    edgeToEdgeImpl.attachListener(view, listener)
}

/**
 * The strategy is picked once from FeatureFlags.legacyInsets when this file's properties
 * initialise, and every helper above uses it.
 */
val edgeToEdgeImpl: EdgeToEdgeStrategy = if (FeatureFlags.legacyInsets) JsonMapper() else InsetsModern()
