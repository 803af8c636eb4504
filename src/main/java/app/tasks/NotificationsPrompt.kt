/*
 * Shows the notifications prompt while notifications are off and its preference is on. It shows
 * right away if knrsh_screen_showed is unset; otherwise it waits until the account is at least the
 * remote frequency cap in days old, or 10 days when the cap is not positive. It never marks itself
 * handled.
 */
package app.tasks

import android.content.Context
import android.content.SharedPreferences
import app.account.AccountProfile
import app.notification.NotificationHelper
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.CommonUtils

/**
 * Prompt asking the user to allow notifications for this application
 */
@Suppress("unused")
class NotificationsPrompt(
    private val context: Context,
    val prefs: SharedPreferences,
    private val getAccountInfo: () -> Any?
) : Prompt() {

    override fun shouldShow(): Boolean {
        if (!isPending()) {
            return false
        }

        if (!prefs.getBoolean("ntup_prompt_enabled", true)) {
            return false
        }

        return if (NotificationHelper.areNotificationsEnabled(context)) {
            false
        } else if (prefs.getBoolean("knrsh_screen_showed", false)) {
            val account = getAccountInfo() as AccountProfile
            val creationTimestamp = if (account.hasAccount()) {
                account.getLong(Long.MIN_VALUE, account.account, "DateCreated")
            } else {
                Long.MIN_VALUE
            }

            val now = System.currentTimeMillis()
            // A missing or future creation date fails. Example: a cap of 0 falls back to 10, so an
            // account created 12 days ago passes and one created 8 days ago does not.
            if (creationTimestamp != Long.MIN_VALUE && creationTimestamp < now) {
                val delta = CommonUtils.daysBetween(creationTimestamp, now)
                val daysDelta = RemoteConfigReader.getProvider(context).getFrequencyCap().let {
                    if (it > 0) it else 10
                }
                delta >= daysDelta
            } else {
                false
            }
        } else {
            true
        }
    }

    override fun getType(): Int = 14
}
