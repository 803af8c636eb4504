package com.zennezo.ui.feeding

/**
 * Registered callbacks get onBackToTopClick until they are unregistered.
 */
interface BackToTopNavigationProvider {

    fun register(callback: Callback)

    fun unregister(callback: Callback)

    interface Callback : UpdateListener {
        fun onBackToTopClick()

        /** The registry's update (its back-to-top button) is this callback's click. */
        override fun onUpdate() = onBackToTopClick()
    }
}
