package com.zennezo.ui

import com.qualalia.view.R

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the registry builder's local broadcasts and refreshes the registry badge (kind 0).
 */
class ConfirmClearDialog(private val controller: MainBottomNavController, private val kind: Int) :
    BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> controller.updateBadge(R.id.bb_menu_registry, controller.thirdListener)
        }
    }
}
