package app.consent

import android.content.Context
import app.consent3.ListenerManager

/**
 * Gives the application's one consent state. The first call creates it and starts the consent SDK.
 */
object ConsentStateFactory {

    @JvmStatic
    fun create(context: Context): ListenerManager {
        synchronized(ListenerManager.instanceLock) {
            ListenerManager.instance?.let { return it }
            val manager = ListenerManager(context.applicationContext)
            ListenerManager.instance = manager
            manager.callbacks.startSdk()
            return manager
        }
    }
}
