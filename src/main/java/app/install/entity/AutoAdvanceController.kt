package app.install.entity

import android.content.Context
import app.preferences.PreferencesAccess

/**
 * Receives the install referrer that the Play Store reports on the first start and records it
 * under "installed_before", which ends the referrer queries of StartupTask's step 0.
 */
class AutoAdvanceController {
    fun onInstallReferrer(context: Context, referrer: String?) {
        PreferencesAccess.getPreferences(context).edit()
            .putString("installed_before", referrer ?: "")
            .apply()
    }
}
