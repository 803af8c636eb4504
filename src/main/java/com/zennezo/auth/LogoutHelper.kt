/*
 * Signs the user out by logging out all accounts, clearing cookies, resetting consent state, and
 * then wiping the default preferences and the "feeding_sync" preferences file, in that order.
 */
package com.zennezo.auth

import android.content.Context
import androidx.preference.PreferenceManager
import com.zennezo.consent.ConsentManager
import com.zennezo.ui.fragment.CommunityFragment
import com.zennezo.utils.GooglePlayUtils

object LogoutHelper {

    @JvmStatic
    fun logout(context: Context) {
        // Logout from the account.
        AccountManagerHelper.getInstance(context).logoutAll()
        // Clear all cookies.
        CommunityFragment.clearAllCookies(context)
        GooglePlayUtils.canUseServiceSilent(context)
        // Reset all consent settings.
        ConsentManager.getInstance(context).reset()
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        // Clear all settings.
        editor.clear()
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so logout returns before the file is saved.
        editor.apply()
        // Clear preferences file.
        clearPreferences(context, "feeding_sync")
    }

    /**
     * Removes every key from the named private preferences file.
     */
    fun clearPreferences(context: Context, preferencesFileName: String) {
        val editor = context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE).edit()
        editor.clear()
        editor.apply()
    }
}
