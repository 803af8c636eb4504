/*
 * Decides when to invite a review by walking an ordered list of conditions, each a minimum of
 * tracked days and app launches, read from a remote rating config with built-in defaults. Progress
 * is kept in prefs: incrementLaunches and trackDays build up the launch and day counts, shouldShow
 * compares them with the current condition, and recordDisplayed marks that condition consumed and
 * resets the counters so the next condition starts from zero. The PromptDecision from configLazy
 * supplies the pref keys for the enabled flag, the current condition id and the consumed id. The
 * init block turns a crash recorded within the last hour into crashedLastSession, which blocks
 * both shouldShow and launch counting.
 */
package app.tasks

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.JsonReader
import android.util.Log
import androidx.core.content.edit
import app.account.AccountProfile
import app.account.UserState
import app.dispatch6.ActionFunction
import app.feeding.tooltip.LazyServiceFactory
import app.log.CrashLog
import app.preferences.PreferencesAccess
import com.zennezo.WTEApplication
import com.zennezo.abtest.AbTestParser
import com.zennezo.abtest.AppRatingConfig
import com.zennezo.abtest.Condition
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.CommonUtils
import java.io.IOException
import java.io.StringReader
import kotlin.math.max

/**
 * Prompt that invites the user to review the app
 */
@Suppress("unused")
class IntelligentReviewPrompt(
    context: Context,
    /** The review prompt's progress store (also read by the rating banner's "don't ask again"). */
    val prefs: SharedPreferences,
    private val getAccountInfo: LazyServiceFactory
) : Prompt() {

    val appContext: Context = context.applicationContext
    /** Which review round applies (a [PromptDecision]), decided once. */
    val configLazy = lazy(ActionFunction(this, 17))

    override fun shouldShow(): Boolean {
        if (!isPending()) {
            return false
        }

        // Marked handled before any other check, so a pending prompt is used up even when it ends
        // up not showing.
        markHandled()

        if (crashedLastSession) {
            return false
        }

        // name.version holds the enabled flag, name.name the current condition id, and name.key
        // the id last consumed by recordDisplayed.
        val name = configLazy.value as PromptDecision
        val enabled = name.isEnabled
        if (enabled) {
            // Reset the stored conditions after an app upgrade
            val versionCode = CommonUtils.getAppVersionCode(appContext)
            // A new version code clears all three per-decision keys, so the enabled flag defaults
            // back to true and the condition list restarts at its first entry.
            if (versionCode != prefs.getInt("ir_last_upgrade_app_version_code", -1)) {
                prefs.edit {
                    putInt("ir_last_upgrade_app_version_code", versionCode)
                    remove(name.version)
                    remove(name.name)
                    remove(name.key)
                }
            }
        } else {
            // With the decision disabled, a non-empty stored ir_review_condition ends the check; a
            // missing or empty one lets it go on.
            prefs.getString("ir_review_condition", null)?.let {
                if (it.isNotEmpty()) {
                    return false
                }
            }
        }

        if (!prefs.getBoolean(name.version, true)) {
            // Feature isn't enabled, ignore
            return false
        }

        val accountStatus = (getAccountInfo() as AccountProfile).getMode()
        if (accountStatus != UserState.PREGNANCY
            && accountStatus != UserState.CHILD
            && accountStatus != UserState.CHILD_HARD_STOP
        ) {
            return false
        }

        // Load configuration, falling back to defaults for missing parts
        val configJson = RemoteConfigReader.getProvider(appContext).getAppRatingConfig()
        val config = AppRatingConfig()
        // Default cap of 14 days, kept when the JSON lacks the field or gives a negative value.
        config.promptDisplayCapDays = 14
        if (!TextUtils.isEmpty(configJson)) {
            val reader = JsonReader(StringReader(configJson))
            try {
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "PromptDisplayCapDays" -> {
                            val capDays = reader.nextInt()
                            if (capDays >= 0) {
                                config.promptDisplayCapDays = capDays
                            }
                        }
                        "Conditions" -> config.installConditions =
                            AbTestParser.readFilteredList(reader, AbTestParser.CONSTANT_ONE)
                        "UpgradeConditions" -> config.upgradeConditions =
                            AbTestParser.readFilteredList(reader, AbTestParser.CONSTANT_TWO)
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
            } catch (e: IllegalStateException) {
                // A parse error is logged and keeps whatever fields were read before it; the null
                // checks below fill in any condition list still missing.
                CrashLog.logErrorWithCause("AppRatingConfigReader", "Unable to parse config", e)
            } catch (e: IOException) {
                CrashLog.logErrorWithCause("AppRatingConfigReader", "Unable to parse config", e)
            } catch (e: NumberFormatException) {
                CrashLog.logErrorWithCause("AppRatingConfigReader", "Unable to parse config", e)
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        // Default install condition id 1: at least 7 tracked days and 5 launches.
        if (config.installConditions == null) {
            CrashLog.logError("AppRatingConfigReader", "App install rating config is missing or malformed")
            val list = ArrayList<Condition>()
            val defaultCondition = Condition()
            defaultCondition.id = 1
            defaultCondition.sequence = 5
            defaultCondition.delay = 7
            list.add(defaultCondition)
            config.installConditions = list
        }
        // Default upgrade condition id 3: at least 5 days and 5 launches.
        if (config.upgradeConditions == null) {
            CrashLog.logError("AppRatingConfigReader", "App upgrade rating config is missing or malformed")
            val list = ArrayList<Condition>()
            val defaultCondition = Condition()
            defaultCondition.id = 3
            defaultCondition.sequence = 5
            defaultCondition.delay = 5
            list.add(defaultCondition)
            config.upgradeConditions = list
        }

        // The decision picks which list applies; null or empty means there is nothing to show.
        val conditions = name.getVariants(config) ?: run {
            return false
        }

        if (conditions.isEmpty()) {
            return false
        }

        // get app usage data
        val totalLaunches = prefs.getInt("ir_app_launches", 0)
        val totalDays = prefs.getInt("ir_days_passed", 0)

        // Get condition to compare against
        val conditionId = prefs.getInt(name.name, Int.MIN_VALUE)

        // Int.MIN_VALUE means no condition has been chosen yet, so the first one is used.
        val condition = if (conditionId != Int.MIN_VALUE) {
            val index = conditions.indexOfFirst {
                it.id == conditionId
            }
            // A stored id that is no longer in the list turns this decision off until an upgrade
            // clears the keys.
            if (index == -1) {
                prefs.edit {
                    putBoolean(name.version, false)
                }
                return false
            }
            // The current condition was already displayed, so move to the next. Example: ids [1,
            // 3] with current 1 and consumed 1 gives condition 3; current 3 and consumed 3 runs
            // past the end and turns the decision off.
            if (conditionId == prefs.getInt(name.key, Int.MIN_VALUE)) {
                val newIndex = index + 1
                if (newIndex >= conditions.size) {
                    prefs.edit {
                        putBoolean(name.version, false)
                    }
                    return false
                } else {
                    conditions[newIndex]
                }
            } else {
                conditions[index]
            }
        } else {
            conditions[0]
        }

        // Stores the chosen id so recordDisplayed can mark it consumed.
        if (condition.id != conditionId) {
            prefs.edit {
                putInt(name.name, condition.id)
            }
        }

        // When enabled, a prior display, an already consumed started condition or a turned-off
        // review raises the wait to at least the cap: delay 7 with cap 14 needs 14 days. Otherwise
        // the condition's own delay applies.
        val delayDays = if (enabled) {
            val irDisplayTimestamp = prefs.getLong("ir_displayed_at_timestamp", Long.MIN_VALUE)
            if (irDisplayTimestamp != Long.MIN_VALUE) {
                // Already displayed: wait at least the display cap
                max(condition.delay, config.promptDisplayCapDays)
            } else {
                val irEnabled = prefs.getBoolean("ir_review_enabled", true)
                if (irEnabled) {
                    val irConditionId = prefs.getInt("ir_started_condition_id", Int.MIN_VALUE)
                    if (irConditionId != Int.MIN_VALUE && irConditionId == prefs.getInt("ir_last_consumed_condition_id", Int.MIN_VALUE)) {
                        // The started condition was already consumed: wait at least the display cap
                        max(condition.delay, config.promptDisplayCapDays)
                    } else {
                        condition.delay
                    }
                } else {
                    // Review disabled: wait at least the display cap
                    max(condition.delay, config.promptDisplayCapDays)
                }
            }
        } else {
            condition.delay
        }

        if (totalDays < delayDays) {
            // The time limit hasn't been reached yet
            return false
        }

        // Both limits must be met: 15 days with 4 launches against a sequence of 5 still fails.
        val sequence = condition.sequence
        if (totalLaunches < sequence) {
            // The launch sequence limit hasn't been reached yet
            return false
        }

        return true
    }

    override fun trackDays() {
        // The first call stores the current time as the start of counting.
        var last = prefs.getLong("ir_last_tracked_date", Long.MIN_VALUE)
        if (last == Long.MIN_VALUE) {
            last = System.currentTimeMillis()
            prefs.edit {
                putLong("ir_last_tracked_date", last)
            }
        }
        val now = System.currentTimeMillis()

        // A start time that is not before now leaves the count unchanged.
        if (last >= now) {
            Log.e(TAG, "Back in time. Days are not updated.")
            return
        }

        // Counts days inclusively from the start, so a daysBetween of 3 stores 4; the value is
        // recomputed from the start each time, not added to.
        val days = CommonUtils.daysBetween(last, now) + 1
        val totalDaysCurrent = prefs.getInt("ir_days_passed", 0)
        if (days != totalDaysCurrent) {
            prefs.edit {
                putInt("ir_days_passed", days)
            }
        }
    }

    override fun incrementLaunches() {
        // Launches in a session right after a crash are not counted.
        if (crashedLastSession) {
            return
        }
        val totalLaunches = prefs.getInt("ir_app_launches", 0)
        prefs.edit {
            putInt("ir_app_launches", totalLaunches + 1)
        }
    }

    /**
     * Stores the current condition id as consumed and clears the counters and the start date, so
     * the next condition starts from zero days and launches. It does nothing if no condition has
     * been chosen yet.
     */
    fun recordDisplayed() {
        val name = configLazy.value as PromptDecision
        val currentId = prefs.getInt(name.name, Int.MIN_VALUE)
        if (currentId != Int.MIN_VALUE) {
            prefs.edit {
                putInt(name.key, currentId)
                putLong("ir_displayed_at_timestamp", System.currentTimeMillis())
                // reset usage stats
                remove("ir_days_passed")
                remove("ir_last_tracked_date")
                remove("ir_app_launches")
            }
        }
    }

    override fun getType(): Int = 1

    override fun toString() = "IntelligentReviewPrompt"

    companion object {

        private val TAG = IntelligentReviewPrompt::class.java.name

        /**
         * Shared by all instances and written in init under the Companion lock.
         */
        var crashedLastSession: Boolean = false

        fun markCrashed(context: WTEApplication) {
            // edit(true) commits synchronously, so the flag is written before this call returns.
            PreferencesAccess.getPreferences(context.applicationContext).edit(true) {
                putBoolean("sp_app_crashed", true)
                putLong("sp_app_crash_timestamp", System.currentTimeMillis())
            }
        }
    }

    /**
     * Runs under the Companion lock because crashedLastSession is shared by every instance.
     */
    init {
        // A crash recorded less than an hour ago suppresses the prompt for this session
        synchronized(Companion) {
            if (prefs.contains("sp_app_crashed")) {
                val crashed = prefs.getBoolean("sp_app_crashed", false)
                val lastCrashTimestamp = prefs.getLong("sp_app_crash_timestamp", Long.MIN_VALUE)

                // The crash keys are removed once read, so one crash affects only the first
                // instance created after it.
                prefs.edit(true) {
                    remove("sp_app_crashed")
                    remove("sp_app_crash_timestamp")
                }

                // Counts whole hours by integer division: 59 minutes gives 0 and suppresses the
                // prompt, 61 minutes gives 1 and does not. A timestamp that is not in the past
                // gives -1 and also suppresses it.
                crashedLastSession = if (crashed && lastCrashTimestamp != Long.MIN_VALUE) {
                    val now = System.currentTimeMillis()
                    val timeSinceCrash = if (lastCrashTimestamp >= now) {
                        -1L
                    } else {
                        ((now - lastCrashTimestamp) / 1000 / 60 / 60)
                    }
                    timeSinceCrash < 1
                } else {
                    false
                }
            }
        }
    }
}
