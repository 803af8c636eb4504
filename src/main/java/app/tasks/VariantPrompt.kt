/*
 * Holds three prompt kinds in one class, chosen by the constructor used: a recap prompt built from
 * a Context, a tooltip prompt from prefs and a LazyServiceFactory, and a third from prefs and a
 * plain supplier. shouldShow and getType switch on variant, and source is cast to Context or
 * SharedPreferences to match. The recap kind looks at a child's milestone week and may start a
 * content availability command, the tooltip kind checks for placeholder child details, and the
 * third checks the days between two stored timestamps.
 */
package app.tasks

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateUtils
import app.account.AccountProfile
import app.account.UserState
import app.ad.webbridge.WebBridgeHelper
import app.breastfeeding.FeedingUtils
import app.consent.util.SharedHelper
import app.error.MappingUtils
import app.feeding.tooltip.LazyServiceFactory
import app.parcel.PregnancyRecapAvailabilityCommand
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.PregnancyTimeline
import recap.RecapUtils

/**
 * Prompt whose checks and type depend on the constructor it was created with
 */
@Suppress("unused")
class VariantPrompt : Prompt {

    /**
     * Set to 0, 1 or 2 by the constructor; getType maps these to 16, 15 and 7.
     */
    private val variant: Int
    /**
     * A Context for variant 0 and SharedPreferences for 1 and 2; shouldShow casts it to match.
     */
    private val source: Any
    private val getAccountInfo: () -> Any?

    constructor(prefs: SharedPreferences, getAccountInfo: LazyServiceFactory) : super() {
        // Overloads are chosen by static argument type: prefs with a LazyServiceFactory picks this
        // constructor, and prefs with any other supplier picks the next.
        variant = 1
        source = prefs
        this.getAccountInfo = getAccountInfo
    }

    constructor(prefs: SharedPreferences, getAccountInfo: () -> Any?) : super() {
        variant = 2
        source = prefs
        this.getAccountInfo = getAccountInfo
    }

    constructor(context: Context, getAccountInfo: LazyServiceFactory) : super() {
        variant = 0
        source = context
        this.getAccountInfo = getAccountInfo
    }

    override fun shouldShow(): Boolean {
        when (variant) {
            0 -> {
                if (isPending()) {
                    // Marked handled as soon as it is pending, before the remote setting and
                    // account checks.
                    markHandled()
                    val context = source as Context
                    if (RemoteConfigReader.isSetting30Enabled(context)) {
                        val account = (getAccountInfo as LazyServiceFactory)() as AccountProfile
                        if (account.hasAccount()) {

                            val syncState = FeedingUtils.buildSyncState(
                                account.account,
                                context,
                                context.contentResolver,
                                WebBridgeHelper(2)
                            )

                            // Only sync mode 1 goes on; its target must carry a child, and that
                            // child's birthday is used as the due date.
                            if (syncState.mode == 1) {
                                val target = syncState.target
                                val child = target.child!!
                                val dueDate = child.birthday
                                val babyId = child.localId

                                val timestamp = System.currentTimeMillis()
                                // A Long.MIN_VALUE birthday falls back to the fixed progress
                                // value.
                                val pregnancyProgress = if (dueDate != Long.MIN_VALUE) {
                                    PregnancyTimeline(dueDate, timestamp)
                                } else {
                                    PhotoTransform.TYPE_ONE
                                }

                                val currentWeek = MappingUtils.getPageCount(pregnancyProgress, 7)
                                val currentIndex = RecapUtils.getWeekIndex(currentWeek)
                                // Needs a milestone week with an index above 0 and a prompt not
                                // yet viewed for that week and baby.
                                if (RecapUtils.isMilestoneWeek(currentWeek) && currentIndex > 0) {
                                    val weekIndex = currentIndex
                                    if (!RecapUtils.isPromptViewed(context, weekIndex, babyId)) {
                                        val prefs = RecapUtils.getRecapPrefs(context)
                                        val lastVerificationTimestamp = prefs.getLong(SharedHelper.contentCheckDateKey(weekIndex, babyId), Long.MIN_VALUE)
                                        val weekUnseen = !RecapUtils.isContentSeen(context, weekIndex, babyId)
                                        // While the week's content is unseen, the availability
                                        // check runs at most once per calendar day; a missing
                                        // check date is not today, so the check runs.
                                        if (weekUnseen && !DateUtils.isToday(lastVerificationTimestamp)) {
                                            // Initiate PregnancyRecapAvailabilityCommand to check if any recap content is available
                                            // hasAccount() was checked above, so the account is set.
                                            val accountId = account.account!!
                                            val cmd = PregnancyRecapAvailabilityCommand(accountId, babyId, weekIndex)
                                            cmd.execute(context, null)
                                        }
                                        // Read again after the command, so the prompt shows only
                                        // if the content is marked seen at this point.
                                        if (RecapUtils.isContentSeen(context, weekIndex, babyId)) {
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return false
            }
            // Shows when the tooltip pref is on, the mode ordinal is 6 or 7, and the child still
            // has a placeholder name or an unknown gender; every other case falls through to
            // false.
            1 ->
                if (isPending() && (source as SharedPreferences).getBoolean("personalize_b_d_show_tooltip", true)) {
                    val account = (getAccountInfo as LazyServiceFactory)() as AccountProfile
                    val ordinal = account.getMode().ordinal
                    if (ordinal == 6 || ordinal == 7) {
                        val babyName = account.getChildName()
                        if (babyName == "Baby-To-Be" ||
                            babyName == "Baby" ||
                            account.getChildGender() == "unknown"
                        ) {
                            return true
                        }
                    }
                }
            else ->
                if (isPending()) {
                    // Needs pregnancy mode; any other mode marks the prompt handled without
                    // showing it.
                    if ((getAccountInfo() as AccountProfile).getMode() == UserState.PREGNANCY) {
                        val prefs = source as SharedPreferences
                        val prev = prefs.getLong("al_prev_timestamp", Long.MIN_VALUE)
                        var lastPrevDay = if (prev != Long.MIN_VALUE) {
                            val curr = prefs.getLong("al_timestamp", Long.MIN_VALUE)
                            if (curr != Long.MIN_VALUE) {
                                CommonUtils.daysBetween(prev, curr)
                            } else {
                                0
                            }
                        } else {
                            0
                        }
                        val prev2 = prefs.getLong("al_prev_timestamp", Long.MIN_VALUE)
                        // A missing timestamp gives 0 days. Example: al_timestamp 45 days after
                        // al_prev_timestamp gives 45, which meets the 42-day minimum.
                        val lastDay = if (prev2 != Long.MIN_VALUE) {
                            val curr = prefs.getLong("al_timestamp", Long.MIN_VALUE)
                            if (curr != Long.MIN_VALUE) {
                                CommonUtils.daysBetween(prev2, curr)
                            } else {
                                0
                            }
                        } else {
                            0
                        }
                        if (lastDay >= 42) {
                            return true
                        }
                    } else {
                        markHandled()
                    }
                }
        }
        return false
    }

    override fun getType(): Int = when (variant) {
            0 -> 16
            1 -> 15
            else -> 7
        }
}
