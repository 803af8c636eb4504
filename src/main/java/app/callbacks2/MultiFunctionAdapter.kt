package app.callbacks2

import com.zennezo.utils.ValueListener

import app.alarm.settings.BaseNotificationPreferencesFragment

/**
 * The notification settings screens' top-resumed listener (mode 0, the only mode the app creates):
 * it hands the activity's top-resumed flag to each registered preferences fragment. The other modes
 * of the merged class were callbacks of the player, crash-report, remote-config and Material
 * libraries that the app never creates; they are not kept.
 */
class MultiFunctionAdapter(
    val mode: Int
) : ValueListener {

    override fun onNotify(listener: Any?, flags: Any?) {
        // Both casts are unchecked: a different listener type or a non-Boolean flag throws
        // ClassCastException.
        listener as BaseNotificationPreferencesFragment
        if (flags as Boolean) {
            listener.oneTrustManager?.let {
                val state = it.R0()
                // The stored state is updated before the callback, so the listener is told only
                // when the state actually changes, at most once per change.
                if (it.d != state) {
                    it.d = state
                    listener.onPermissionStateChanged(state)
                }
            }
        }
    }
}
