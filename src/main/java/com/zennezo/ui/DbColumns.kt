package com.zennezo.ui

import com.qualalia.view.R

/**
 * Refreshes a badge of the bottom navigation when the tools config changes; kind 0 is the tools
 * badge.
 */
class DbColumns(private val controller: MainBottomNavController, private val kind: Int) :
    ConfigObserver {

    override fun onConfigChanged() {
        when (kind) {
            0 -> controller.updateBadge(R.id.bb_menu_tools, controller.secondListener)
        }
    }
}
