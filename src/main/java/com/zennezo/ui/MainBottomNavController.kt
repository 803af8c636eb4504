/*
 * Keeps a BottomNavigationView's menu in step with the host MainActivity's navigation state and
 * draws a dot badge on item icons. refreshMenu inflates a new menu resource only when it differs
 * from the one applied last, then ends pending transitions on the item container. updateBadge
 * chooses its show or hide rule from the entry's kind, reading consent products, the config
 * registry or stored preferences. The lateinit fields must be assigned before either method runs,
 * or access throws UninitializedPropertyAccessException.
 */
package com.zennezo.ui

import com.qualalia.view.R
import android.graphics.drawable.LayerDrawable
import android.view.ViewGroup
import androidx.transition.TransitionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.consent.ConsentStore
import app.registry.RegistryBuilderStore
import app.registry2.ConfigRegistry

class MainBottomNavController {

    lateinit var bottomNav: BottomNavigationView
    lateinit var hostActivity: NavigationBaseActivity
    lateinit var dataStore: ConfigRegistry
    internal lateinit var prefs: RegistryBuilderStore
    lateinit var config: ConsentStore

    // Menu resource currently applied; -1 means not yet set
    var menuResId: Int = -1

    val navListener      = LifecycleDispatcher(this, 0)
    val firstListener    = DurationPickerDialog(this, 0)
    val secondListener   = DurationPickerDialog(this, 1)
    val thirdListener    = DurationPickerDialog(this, 2)
    val fourthListener   = DbMigrationStep(this)
    val fifthListener    = TrackingEvent(this)
    val sixthListener    = DbColumns(this, 0)
    val seventhListener  = ConfirmClearDialog(this, 0)

    lateinit var activityRef: NavigationBaseActivity

    /**
     * Inflates the menu the host activity asks for and replaces the
     * current one. Only inflates if the resource has changed.
     */
    fun refreshMenu() {
        val menu = bottomNav.menu
        // hostActivity must be a MainActivity or this cast throws; a null state or a null resolved
        // resource falls back to bb_menu_pregnant.
        val resId = (hostActivity as MainActivity).navigationState
            ?.resolveMenuRes()
            ?: R.menu.bb_menu_pregnant

        // Example: menuResId starts at -1, so the first call always inflates; a later call that
        // resolves the same resource leaves the menu untouched.
        if (menuResId != resId) {
            menuResId = resId
            // inflateMenu adds items to the existing menu, so the old items are cleared first.
            menu.clear()
            bottomNav.inflateMenu(resId)
            endTransitions(bottomNav)
        }
    }

    /**
     * Returns without change when the item is missing or its icon is not a LayerDrawable.
     */
    fun updateBadge(menuItemId: Int, entry: DurationPickerDialog) {
        val item = bottomNav.menu.findItem(menuItemId) ?: return
        val icon = item.icon as? LayerDrawable ?: return

        val showBadge = when (entry.kind) {
            // Kind 0 shows the badge when any product lacks consent; no products means no badge.
            0 -> entry.target.config.run { products.any { !isConsented(it) } }
            1 -> entry.target.dataStore.run {
                val iterator = map.values.iterator()
                if (iterator.hasNext()) {
                    throw android.support.v4.media.c_2.d(iterator)
                }
                false
            }
            else -> {
                val b1 = entry.target
                // Reads run under RegistryBuilderStore.lock. The value under "urb_tk" names the
                // suffix of two more keys, and the badge shows when their values differ. Example:
                // with suffix "a", urb_vfswh_a is compared with urb_fswh_a. If that first value is
                // missing or empty, the badge shows until expiryMillis has passed.
                b1.prefs.run {
                    synchronized(RegistryBuilderStore.lock) {
                        val urbTk = prefs.getString("urb_tk", null)
                        val urbVfswh = if (urbTk != null) prefs.getString("urb_vfswh_$urbTk", null) else null
                        if (urbVfswh != null && urbVfswh.isNotEmpty()) {
                            urbVfswh != prefs.getString("urb_fswh_$urbTk", null)
                        } else {
                            System.currentTimeMillis() <= RegistryBuilderStore.expiryMillis
                        }
                    }
                } && b1.bottomNav.menu.findItem(R.id.bb_menu_consent)?.isChecked != true
            }
        }

        // Show or hide the badge dot
        icon.findDrawableByLayerId(R.id.layer_consent_indicator).mutate().alpha = if (showBadge) 255 else 0
        // Reassign the icon so the menu redraws it
        item.setIcon(null)
        item.setIcon(icon)
    }

    companion object {
        @JvmStatic
        fun endTransitions(view: BottomNavigationView?) {
            if (view != null) {
                val child0 = view.getChildAt(0)
                if (child0 is ViewGroup) {
                    // Transitions queued or running on the item container end at once.
                    TransitionManager.endTransitions(child0)
                }
            }
        }
    }
}
