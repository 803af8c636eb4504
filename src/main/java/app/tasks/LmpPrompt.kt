package app.tasks

import android.content.SharedPreferences
import androidx.core.content.edit
import app.account.AccountProfile

/**
 * Prompt shown until dismissed or until the user has an account with an auth token
 */
@Suppress("unused")
class LmpPrompt(
    val prefs: SharedPreferences,
    private val getAccountInfo: () -> Any?
) : Prompt() {

    override fun shouldShow(): Boolean {
        // A missing key counts as enabled.
        if (!prefs.getBoolean("lmp_prompt_enabled", true)) {
            // Feature isn't enabled, ignore
            return false
        }

        // Shown when there is no account, or when an account exists without an auth token.
        val account = getAccountInfo() as AccountProfile
        // Not shown when the account exists and has an auth token
        return !(account.hasAccount() && account.hasAuthToken())
    }

    override fun dismiss() {
        prefs.edit {
            putBoolean("lmp_prompt_enabled", false)
        }
    }

    override fun getType(): Int = 6
}
