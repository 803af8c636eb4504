/*
 * Decides from the account profile whether to show the hard stop consent screen and, if so,
 * launches it from the given menu activity. The mode is read under a shared lock, and an intent is
 * built only for mode 1. The Boolean result tells the caller whether a launch happened.
 */
package com.zennezo.utils

import app.account.AccountProfile
import android.content.Intent
import android.os.Bundle
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.PregnancyWeekDetailsActivity
import app.helpers.AppHelpers
import java.util.concurrent.locks.ReentrantLock

/**
 * Helper class that is used to launch [HardStopConsentActivity] screen.
 */
object HardStopConsentLauncher {
    // Use this lock to read flag variable.
    val hardStopLock = ReentrantLock()

    /**
     * Activities in this set get startPostponedEnterTransition called before the consent screen is
     * launched over them.
     */
    val postponedTransitionActivities: Set<Class<*>> = setOf(
            PregnancyWeekDetailsActivity::class.java
    )

    @JvmStatic
    fun launchHardStopConsent(activity: BaseMenuActivity, ai: AccountProfile, requestCode: Int): Boolean {
        // The lock is held only for the profile read, and the finally block releases it on every
        // path out of the read. Without an account the mode is 0, which means no launch.
        val mode = try {
            hardStopLock.lock()
            if (ai.hasAccount())
                ai.getInt(0, ai.account, "uhs_m")
            else
                0
        } finally {
            hardStopLock.unlock()
        }

        // Mode 1 requires the hard stop consent screen
        val i = if (mode == 1) {
            Intent(activity, HardStopConsentActivity::class.java).apply {
                val args = Bundle()
                // Trackable extras from the launching activity are collected into a fresh Bundle,
                // which is then attached to the intent.
                AppHelpers.putTrackableExtras(args, activity)
                putExtras(args)
            }
        } else {
            null
        }
        return if (i != null) {
            if (activity::class.java in postponedTransitionActivities) {
                activity.startPostponedEnterTransition()
            }

            // A requestCode of -1 means a plain startActivity. Any other value is passed with the
            // intent to dispatchActivityResult.
            if (requestCode != -1) {
                activity.dispatchActivityResult(requestCode, i)
            } else {
                activity.startActivity(i)
            }
            true
        } else {
            false
        }
    }
}
