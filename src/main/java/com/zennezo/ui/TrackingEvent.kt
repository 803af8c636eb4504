package com.zennezo.ui

import com.qualalia.view.R

/**
 * Told by the consent store when a product's consent changes; refreshes the consent badge.
 */
class TrackingEvent(private val controller: MainBottomNavController) : Runnable {

    override fun run() {
        controller.updateBadge(R.id.bb_menu_consent, controller.firstListener)
    }
}
