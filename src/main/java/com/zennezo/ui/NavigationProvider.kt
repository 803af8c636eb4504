/*
 * Manages a bottom navigation bar through one implementation whose lateinit activity, bar view,
 * callback and three state sources (tab status, trial state, registry preferences) must be
 * assigned before any listener, indicator or observer runs. A selected item's id is mapped to a
 * NavigationTab and passed to the callback. refreshMenu re-inflates the menu only when the
 * callback reports a different menu resource. applyIndicator shows or hides a badge layer inside
 * an item's icon, and the lifecycle observer refreshes tab status on resume and detaches the
 * refresher and registry listener on destroy.
 */
package com.zennezo.ui

import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.transition.TransitionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.qualalia.view.R
import registry.RegistryPreferences
import tabs.TabStatus
import trial.TrialState

class NavigationProvider(implementation: BottomNavigationBarImplementation) {

    @JvmField
    val navigationHost: NavigationHost = implementation

    interface NavigationHost

    interface NavigationCallback {
        fun navigate(destination: NavigationTab, args: Bundle?): Boolean
        fun menuResId(): Int
    }

    class BottomNavigationBarImplementation : NavigationHost {

        lateinit var activity: BaseActivity
        lateinit var navigationView: BottomNavigationView
        lateinit var callback: NavigationCallback
        lateinit var tabStatus: TabStatus
        lateinit var trialState: TrialState
        lateinit var preferencesHelper: RegistryPreferences

        @JvmField
        val lifecycleObserver: LifecycleObserver = object : DefaultLifecycleObserver {
            // Pulls fresh tab status data from the activity on every resume.
            override fun onResume(owner: LifecycleOwner) {
                tabStatus.update(activity.getTabStatusData())
            }

            // Teardown mirrors setup: the refresher leaves tabStatus's observers, tabStatus is
            // released, and urbanListener is unregistered using the preferences' context.
            override fun onDestroy(owner: LifecycleOwner) {
                tabStatus.observers.remove(stateRefresher)
                tabStatus.release()
                j2.a.a(preferencesHelper.context).d(urbanListener)
            }
        }

        /**
         * Does nothing if the item is missing or its icon is not a LayerDrawable; otherwise it
         * sets the alpha of the navigation_indicator layer from the indicator's type.
         */
        fun applyIndicator(menuItemId: Int, indicator: NavigationIndicator) {
            val menuItem = navigationView.menu.findItem(menuItemId)
            if (menuItem != null) {
                val menuItemIcon = menuItem.icon
                if (menuItemIcon is LayerDrawable) {
                    val visible = when (indicator.type) {
                        // Visible while any status item is unseen, e.g. items [a, b] with only a
                        // seen shows the badge.
                        INDICATOR_TYPE_MY_TASKS -> {
                            val status = indicator.owner.tabStatus
                            status.items.any { !status.isSeen(it) }
                        }
                        INDICATOR_TYPE_LIFE -> indicator.owner.trialState.needsPurchase()
                        else -> {
                            val owner = indicator.owner
                            val preferences = owner.preferencesHelper.preferences
                            // The registry tab is new while the stored hashes differ, or until the default deadline when no hash is stored
                            val isNew = synchronized(RegistryPreferences.LOCK) {
                                val token = preferences.getString("urb_tk", null)
                                val viewedHash =
                                    if (token != null) preferences.getString("urb_vfswh_$token", null) else null
                                // Example: stored hashes "x" and "y" give new, "x" and "x" give
                                // not new; a null or empty viewed hash falls back to the NEW_UNTIL
                                // time check.
                                if (!viewedHash.isNullOrEmpty()) {
                                    viewedHash != preferences.getString("urb_fswh_$token", null)
                                } else {
                                    System.currentTimeMillis() <= RegistryPreferences.NEW_UNTIL
                                }
                            }
                            // Even when new, the badge stays hidden while the trying-to-conceive
                            // item is checked; a missing item counts as unchecked.
                            isNew
                                    && (owner.navigationView.menu.findItem(R.id.nav_item_trying_to_conceive)?.isChecked != true)
                        }
                    }
                    // mutate() keeps the alpha change on this icon's layer instead of any drawable
                    // state it shares.
                    menuItemIcon
                        .findDrawableByLayerId(R.id.navigation_indicator)
                        .mutate()
                        .alpha = if (visible) 255 else 0
                    // Clearing to null before reassigning the same drawable makes the item take
                    // the icon anew instead of seeing no change.
                    menuItem.setIcon(null)
                    menuItem.setIcon(menuItemIcon)
                }
            }
        }

        @JvmField
        val tabIndicator =
            NavigationIndicator(this, INDICATOR_TYPE_MY_TASKS)

        @JvmField
        val trialIndicator =
            NavigationIndicator(this, INDICATOR_TYPE_LIFE)

        @JvmField
        val registryIndicator =
            NavigationIndicator(this, INDICATOR_TYPE_URBAN)

        @JvmField
        val itemSelectedListener =
            NavigationBarView.OnItemSelectedListener { menuItem ->
                val itemId = menuItem.itemId
                // Ids with no matching tab return false and are not selected; for a match,
                // navigate's result is ignored and true is returned.
                val destination = NavigationTab.values().find { it.id == itemId }
                if (destination != null) {
                    callback.navigate(destination, null)
                    return@OnItemSelectedListener true
                }
                false
            }

        /**
         * Starts at -1, which no menu resource id equals, so the first refreshMenu always
         * inflates.
         */
        @JvmField
        var selectedMenuId = -1

        @JvmField
        val stateRefresher = StateRefresher(this)

        fun refreshMenu() {
            val v = navigationView
            val s = callback.menuResId()
            if (selectedMenuId != s) {
                selectedMenuId = s
                // The old items must be cleared because inflateMenu adds to the existing menu.
                v.menu.clear()
                v.inflateMenu(s)
                // Ends any transitions the re-inflation started in the bar's menu view.
                endTransitions(v)
            }
        }

        @JvmField
        val menuRefresher = MenuRefresher(this, 0)

        /**
         * Both a change and a removal recompute only the registry item's badge.
         */
        @JvmField
        val urbanListener = object : RegistryPreferences.Listener {

            override fun onChanged() {
                applyIndicator(R.id.nav_item_registry_builder, registryIndicator)
            }

            override fun onRemoved() {
                onChanged()
            }
        }

        companion object {
            @JvmStatic
            fun endTransitions(view: BottomNavigationView?) {
                // Null-safe; acts only when the bar's first child is a ViewGroup.
                if (view != null) {
                    val child = view.getChildAt(0)
                    if (child is ViewGroup) {
                        TransitionManager.endTransitions(child)
                    }
                }
            }

            /**
             * Any type other than 0 or 1 takes the registry branch in applyIndicator.
             */
            private const val INDICATOR_TYPE_MY_TASKS = 0
            private const val INDICATOR_TYPE_LIFE = 1
            private const val INDICATOR_TYPE_URBAN = 2
        }

    }

}
