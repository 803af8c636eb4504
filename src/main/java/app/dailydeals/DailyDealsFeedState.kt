package app.dailydeals

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads the FSWH values that DailyDealsLoader writes into the same preferences file, under the
 * same lock.
 */
class DailyDealsFeedState(val context: Context) {

    // persisted preferences for storing daily deals FSWH state
    val preferences: SharedPreferences = context.getSharedPreferences(
        DAILY_DEALS_PREFERENCES_NAME,
        Context.MODE_PRIVATE
    )

    /**
     * Compares the visited feed state stored for [account] against the current feed state.
     *
     * @param account -- id of the account associated with logged in user
     *
     * @return `true` if no visited feed state is stored or if it differs from
     * the current feed state
     */
    fun isStale(account: Long): Boolean {
        return synchronized(LOCK) {
            val accountKey = account.toString()
            val visitedState = preferences.getString(PREF_DD_VFSWH + accountKey, null)
            // A missing or empty visited state always counts as stale, even when no FSWH has been
            // stored.
            if (visitedState == null || visitedState.isEmpty()) {
                return true
            }
            val serverState = preferences.getString(PREF_DD_FSWH + accountKey, null)
            // This is also stale when a visited state exists but no FSWH has been stored.
            visitedState != serverState
        }
    }

    companion object {
        const val DAILY_DEALS_PREFERENCES_NAME = "daily_deals"
        private const val PREF_DD_VFSWH = "dd_vfswh_"
        const val PREF_DD_FSWH = "dd_fswh_"

        @JvmField
        val LOCK = Any()
    }

}
