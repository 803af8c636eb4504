package com.zennezo.ui

import app.consent.Product
import app.consent.SelectionObserver
import com.qualalia.view.R

/**
 * Told by the consent store when its products change; refreshes the consent badge.
 */
class TrackingEvent(private val controller: MainBottomNavController) : SelectionObserver {

    override fun onItemsLoaded(products: Array<Product>) {
        controller.updateBadge(R.id.bb_menu_consent, controller.firstListener)
    }
}
