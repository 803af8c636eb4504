/*
 * Decides whether the ACP prompt shows by chaining checks in shouldShow: the enabled preference
 * and the U.S./Canada region, then the pregnancy week, then an AddressStatus of 0 on the account,
 * then an account at least 14 days old. Account data comes from a lazy supplier built on each
 * call, and the lower week bound from a lazy value read once per instance. Every call that returns
 * marks the prompt handled, whether or not it shows, and markDismissed turns the preference off so
 * later calls fail the first check.
 */
package app.tasks

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.account.AccountProfile
import app.dispatch6.ActionFunction
import app.error.MappingUtils
import app.feeding.tooltip.LazyServiceFactory
import app.preferences.PreferencesAccess
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.PregnancyProgress
import com.zennezo.utils.PregnancyTimeline

/**
 * Prompt checked against the pregnancy week, the address status and the account age
 */
@Suppress("unused")
class AcpPrompt(
    context: Context,
    private val prefs: SharedPreferences,
    val getAccountInfo: () -> Any?
) : Prompt() {

    private val appContext = context.applicationContext
    /**
     * Lower week bound, produced on first access and cast to Number; the current week must be at
     * least this and at most 40.
     */
    private val minDays = lazy(LazyServiceFactory(context, 5))

    override fun shouldShow(): Boolean {
        // Built on each call, so the three casts below all read one cached profile, and the
        // supplier runs at most once per call.
        val account = lazy(ActionFunction(this, 18))
        var show = false

        // Dialog enabled and shown only for U.S. & Canada
        if (isPending() && prefs.getBoolean("acp_prompt_enabled", true) && CommonUtils.isUsOrCanada(appContext)) {
            val profile = account.value as AccountProfile
            // Long.MIN_VALUE means no due date is stored.
            val dueDate = profile.getDueDate()
            val now = System.currentTimeMillis()
            // Without a due date, the fallback progress is checked instead; a born baby fails the
            // week check.
            val pregnancyProgress: PregnancyProgress = if (dueDate != Long.MIN_VALUE) {
                PregnancyTimeline(dueDate, now)
            } else {
                PhotoTransform.TYPE_ONE
            }
            if (pregnancyProgress.isWeekValid(profile.isBabyBorn())) {
                val currentWeek = MappingUtils.getPageCount(pregnancyProgress, 7)
                // Shown only between the configured minimum week and week 40
                if (currentWeek >= (minDays.value as Number).toInt() && currentWeek <= 40) {
                    val addressProfile = account.value as AccountProfile
                    // A missing account gives -1, and any value other than 0 ends the check.
                    val addressStatus = if (addressProfile.hasAccount()) {
                        addressProfile.getInt(-1, addressProfile.account, "AddressStatus")
                    } else {
                        -1
                    }

                    if (addressStatus == 0) {
                        val creationProfile = account.value as AccountProfile
                        val creationDate = if (creationProfile.hasAccount()) {
                            // Long.MIN_VALUE marks a missing creation date, which fails the age
                            // check below; a date in the future fails as well. Example: created 20
                            // days ago passes, created 10 days ago fails.
                            creationProfile.getLong(Long.MIN_VALUE, creationProfile.account, "DateCreated")
                        } else {
                            Long.MIN_VALUE
                        }

                        val currentTime = System.currentTimeMillis()
                        // Show only 14 days or more after the account was created
                        if (creationDate != Long.MIN_VALUE && creationDate < currentTime
                            && CommonUtils.daysBetween(creationDate, currentTime) >= 14
                        ) {
                            show = true
                        }
                    }
                }
            }
        }

        // Reached even when a check failed, so a prompt that does not show is still marked
        // handled.
        markHandled()
        return show
    }

    fun markDismissed() {
        markHandled()
        // With the flag false, the first check in shouldShow fails from then on.
        prefs.edit {
            putBoolean("acp_prompt_enabled", false)
        }
    }

    override fun getType(): Int = 2

    companion object {
        @JvmStatic
        fun create(applicationContext: Context): AcpPrompt {
            val context = applicationContext.applicationContext
            val prefs = PreferencesAccess.getPreferences(context)
            // Prefs come from PreferencesAccess for the application context, and the account
            // supplier is a LazyServiceFactory.
            return AcpPrompt(context, prefs, LazyServiceFactory(context, 6))
        }
    }
}
