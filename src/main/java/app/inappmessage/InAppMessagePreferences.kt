/*
 * Opens the private "wte_in_app_messaging" preferences through the application context and exposes
 * a shared LOCK object.
 */
package app.inappmessage

import android.content.Context
import android.content.SharedPreferences
import com.zennezo.ui.MainActivity

class InAppMessagePreferences(context: MainActivity) {
    val preferences: SharedPreferences = context.applicationContext
        .getSharedPreferences("wte_in_app_messaging", Context.MODE_PRIVATE)

    companion object {
        @JvmField
        val LOCK = Any()
    }
}
