package com.zennezo.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.loader.content.Loader

/**
 * Registered by the registry feed's loader (kind 1) for the registry's state and data change
 * broadcasts: any of them makes the loader load again.
 */
class RegistryBuilderRefreshReceiver<T : Loader<*>>(
    private val loader: T,
    private val kind: Int
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        loader.onContentChanged()
    }
}
