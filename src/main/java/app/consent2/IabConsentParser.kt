package app.consent2

import android.content.Context
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder as l_2
import androidx.appcompat.view.menu.w_2
import androidx.appcompat.widget.PopupMenu

/**
 * One holder for several small jobs; the constructor used decides what the four slots mean.
 * - Four values (ErrorViewController): a player error: holder the title, host the detail, store the
 *   action (a TextFormatter, or null for none), source the button label (null for the default).
 * - No values (RecapParcelCreator's ad settings): holder start-on, host frequency, store time
 *   between ads, source start-on-seek, read by AdSettings.
 * - Context and anchor (the journal and feeding history date menus): a popup menu; holder the menu,
 *   host the anchor, store the popup helper, source the menu-item click listener, set by the caller.
 * - No values (NativeArticleFragment2's skin tone tooltip): preferences, inflater, text and
 *   preferenceKey, set by the caller.
 */
class IabConsentParser {
    @JvmField
    var holder: Any? = null

    @JvmField
    var host: Any? = null

    @JvmField
    var store: Any? = null

    @JvmField
    var source: Any? = null

    // The tooltip's fields: where "shown once" is kept, how the tooltip is inflated, its text and
    // the preference key of its "still to show" flag.
    @JvmField
    var preferences: Any? = null

    @JvmField
    var inflater: Any? = null

    @JvmField
    var text: Any? = null

    @JvmField
    var preferenceKey: Any? = null

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        holder = first
        host = second
        store = third
        source = fourth
    }

    /**
     * The popup shows under the anchor's end edge. A menu item click goes to the listener in
     * source at click time, so a listener set after construction is the one called.
     */
    constructor(context: Context, anchor: View) {
        host = anchor
        val menu = l_2(context)
        holder = menu
        menu.setCallback(object : l_2.Callback {
            override fun onMenuItemSelected(menu: l_2, item: MenuItem): Boolean {
                val listener = source as PopupMenu.OnMenuItemClickListener? ?: return false
                return listener.onMenuItemClick(item)
            }

            override fun onMenuModeChange(menu: l_2) {}
        })
        // 2130969787 is the popup menu style attribute the helper is built with.
        val popupHelper = w_2(2130969787, context, anchor, menu, false)
        store = popupHelper
        popupHelper.f = 8388613
    }

    constructor()

    /** The popup menu's items (the context-and-anchor constructor). */
    val menu: l_2
        get() = holder as l_2
}
