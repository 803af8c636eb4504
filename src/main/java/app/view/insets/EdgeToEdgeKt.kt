@file:JvmName("EdgeToEdgeKt")

package app.view.insets

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.recyclerview.widget.RecyclerView
import app.build.FeatureFlags
import app.insets.InsetsModern
import com.google.android.material.tabs.TabLayout
import app.json.JsonMapper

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

fun addInsetsListener(view: View, listener: OnApplyWindowInsetsListener) {
    edgeToEdgeImpl.attachListener(view, listener)
}

/**
 * The strategy is picked once from FeatureFlags.legacyInsets when this file's properties
 * initialise, and every helper above uses it.
 */
val edgeToEdgeImpl: EdgeToEdgeStrategy = if (FeatureFlags.legacyInsets) JsonMapper() else InsetsModern()
