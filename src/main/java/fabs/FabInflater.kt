package fabs

import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.zennezo.R

/**
 * Inflates the small labelled buttons of an expandable FAB menu. Every button comes from one
 * layout; the id the caller gives tells the buttons apart (the menu's click dispatcher maps each
 * id to its action), so it is set on the inflated view.
 */
object FabInflater {

    @JvmStatic
    fun inflateExtendedFab(inflater: LayoutInflater, container: ViewGroup, id: Int): ExtendedFloatingActionButton {
        // Not attached: the caller adds the button to its container once the menu is wired.
        val fab = inflater.inflate(R.layout.extended_fab_action, container, false) as ExtendedFloatingActionButton
        fab.id = id
        return fab
    }
}
