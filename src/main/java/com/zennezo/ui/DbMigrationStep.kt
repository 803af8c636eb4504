package com.zennezo.ui

import com.qualalia.view.R

import android.view.MenuItem
import com.google.android.material.navigation.NavigationBarView

/**
 * Opens the page of the bottom navigation item the user picks. The home item opens the mode's
 * home page; an item for no page of the mode is not selected.
 */
class DbMigrationStep(private val controller: MainBottomNavController) :
    NavigationBarView.OnItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = controller.hostActivity as MainActivity
        val state = activity.navigationState ?: return false
        val pageType = when (item.itemId) {
            R.id.bb_menu_home -> state.version
            R.id.bb_menu_saved -> 6
            R.id.bb_menu_consent -> 7
            R.id.bb_menu_explore -> 8
            R.id.bb_menu_tools -> 9
            R.id.bb_menu_registry -> 10
            else -> return false
        }
        if (!state.hasMenu(pageType)) {
            return false
        }
        return activity.selectNavigationItem(pageType)
    }
}
