/*
 * Runnable that, for one target id, compares the stored feed state in the "daily_deals"
 * preferences with the last viewed state and, if they differ, copies the current state over as
 * viewed, stores the current time under the view-time key and sends a local DAILY_DEAL_TAB_UPDATE
 * broadcast. The read, compare and write happen under DailyDealsFeedState.LOCK, and the broadcast
 * is sent only after the lock is released.
 */
package app.dailydeals

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.consent.util.IntentActions

internal class FeedStateChecker(context: Context, private val mTargetId: Long) : Runnable {
    private val mAppContext: Context

    override fun run() {
        val context = mAppContext
        val appContext = context.applicationContext
        var hasChange = false
        val prefs = appContext.getSharedPreferences("daily_deals", Context.MODE_PRIVATE)
        val stringId = mTargetId.toString()
        val keyViewedFeedStateWithHeader = "dd_vfswh_$stringId"
        val keyFeedStateWithHeader = "dd_fswh_$stringId"
        // Holding the shared lock makes the read-compare-write one step against other code that
        // locks the same object, so two runs cannot both see a difference and both broadcast.
        synchronized(DailyDealsFeedState.LOCK) {
            val feedState = prefs.getString(keyFeedStateWithHeader, null)
            val viewedFeedState = prefs.getString(keyViewedFeedStateWithHeader, null)
            // Mark the current feed state as viewed when it differs from the last viewed one
            if (feedState != viewedFeedState) {
                prefs.edit()
                        .putString(keyViewedFeedStateWithHeader, feedState)
                        .putLong("dd_fvt_$stringId", System.currentTimeMillis())
                        .apply()
                hasChange = true
            }
        }

        // Notify change
        if (hasChange) {
            LocalBroadcastManager.getInstance(appContext)
                    .sendBroadcast(Intent(IntentActions.DAILY_DEAL_TAB_UPDATE))
        }
    }

    init {
        // Only the application context is kept, so a queued runnable does not hold on to the
        // caller's context.
        this.mAppContext = context.applicationContext
    }
}
