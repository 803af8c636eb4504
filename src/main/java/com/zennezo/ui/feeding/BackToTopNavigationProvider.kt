package com.zennezo.ui.feeding

/**
 * Registered callbacks get onBackToTopClick until they are unregistered.
 */
interface BackToTopNavigationProvider {

    fun register(callback: Callback)

    fun unregister(callback: Callback)

    interface Callback {
        fun onBackToTopClick()
    }
}
