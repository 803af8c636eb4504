/*
 * Decides, per variant, whether a targeted user notification alarm should fire, be kept, be
 * created or be re-armed, using the targeting state that reset() loads. reset() must run first,
 * because targetId, targetType and targetData all read the lateinit targeting field and throw
 * until it is set. Variant 0 manages an alarm bound to one child through the
 * "target_child_local_id" extra. Variants 1 and 2 suppress an alarm once notification type 13 or
 * 12 has appeared today, and any other variant checks today's symptoms history. One calendar
 * instance is shared by normalize, createInstance and variant 0 and 1 of withFlag.
 */
package alarm

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import app.ads2.Child
import app.alarm.settings.AlarmUtils
import app.breastfeeding.FeedingUtils
import app.breastfeeding.JournalModeResponse
import app.breastfeeding.RendererFactory
import app.breastfeeding.Target
import app.notification.UserNotificationAlarm
import app.sync2.SymptomsNotificationHistory
import app.util2.AppUtils
import com.bumptech.glide.c_2
import com.zennezo.utils.CommonUtils
import filter.AlarmsFilter
import app.consent.util.SharedHelper
import app.preferences.PreferencesAccess
import java.util.Calendar
import java.util.TimeZone

// The variant selects which set of alarm rules this filter applies
class TargetedAlarmFilter constructor(
    private val context: Context,
    private val account: Account?,
    private val targetResolver: RendererFactory,
    private val variant: Int
) : AlarmsFilter(9) {

    /**
     * Shared, reused calendar passed to c_2.q, AlarmUtils.getAlarmTimeMillis and
     * AlarmUtils.advanceAlarmNow.
     */
    internal val calendar = Calendar.getInstance()

    /**
     * Replaced wholesale on every reset(); every targeting accessor below depends on it being
     * initialized.
     */
    private lateinit var targeting: JournalModeResponse

    val targetId: Long
        get() = targeting.localUserId

    val targetType: Int
        get() = targeting.mode

    val targetData: Target
        get() = targeting.target

    override fun accepts(alarm: UserNotificationAlarm): Boolean {
        return when (variant) {
            // All four conditions must hold. A missing "pwknot_status" preference reads as -1,
            // which counts as not 0 and so passes. targetData.child!! throws when the targeting
            // has no child.
            0 -> {
                // Show in case the PWK notification status is not 0 and no notification of type 13 was shown today
                if (targetType == 1 && DateUtils.isToday(alarm.lastTriggerAt)
                        && PreferencesAccess.getPreferences(context).getInt("pwknot_status", -1) != 0
                        && !isTargetedChild(context, targetId, targetData.child!!)
                        && !DateUtils.isToday(AppUtils.findLastNotification(context, targetId, 13, targetData.child!!).time)) {
                    true
                } else {
                    false
                }
            }

            // Only mode 1 can pass here, and targetData.child!! requires a child.
            1 -> {
                // Show in case no notification of type 13 was shown today
                if (targetType == 1
                        && !DateUtils.isToday(AppUtils.findLastNotification(context, targetId, 13, targetData.child!!).time)) {
                    true
                } else {
                    false
                }
            }

            2 -> {
                // Show in case no notification of type 12 was shown today
                when (targetType) {
                    // In mode 1 the last type 12 notification is looked up by child.
                    1 -> {
                        if (!DateUtils.isToday(AppUtils.findLastNotification(context, targetId, 12, targetData.child!!).time)) {
                            true
                        } else {
                            false
                        }
                    }

                    3 -> {
                        // In mode 3 the lookup is by the ttc start date instead, and ttc!!
                        // requires it to be present.
                        if (!DateUtils.isToday(AppUtils.findLastNotificationByDate(context, targetId, 12, targetData.ttc!!.startDate).time)) {
                            true
                        } else {
                            false
                        }
                    }

                    else -> {
                        // Every mode other than 1 and 3 is rejected.
                        false
                    }
                }
            }

            else -> {
                // Show symptoms alarm in case no symptoms history was recorded today
                if (SharedHelper.getSymptomNotificationStatus(PreferencesAccess.getPreferences(context)) == -1 && targetType == 1) {
                    // The day runs from start to end of the current local day, so the query only
                    // matches history fired today.
                    val today = Calendar.getInstance()
                    CommonUtils.setToStartOfDay(today)
                    val startOfDay = today.timeInMillis
                    CommonUtils.setToEndOfDay(today)
                    val endOfDay = today.timeInMillis
                    // The user_id placeholder is filled from alarm.createdAt, which createInstance
                    // and withFlag set to targetId.
                    val selectionArgs = arrayOf(
                        alarm.createdAt.toString(),
                        startOfDay.toString(),
                        endOfDay.toString()
                    )
                    val projection = arrayOf("date_fired")
                    // A null cursor falls through to false, so the alarm is then treated as not
                    // yet shown and accepted.
                    val isSymptomAlreadyShown = context.contentResolver.query(SymptomsNotificationHistory.CONTENT_URI,
                        projection,
                        "user_id = ? AND date_fired >= ? AND date_fired <= ?",
                        selectionArgs,
                        null)?.use {
                        // moveToFirst is true when at least one matching row exists. The use block
                        // closes the cursor afterwards.
                        it.moveToFirst()
                    } ?: false
                    !isSymptomAlreadyShown
                } else {
                    false
                }
            }
        }
    }

    override fun normalize(alarm: UserNotificationAlarm): UserNotificationAlarm? {
        return when (variant) {
            0 -> {
                // Variant 0 drops the alarm entirely outside mode 1.
                if (targetType != 1) {
                    return null
                }

                val child = targetData.child!!
                val childId = child.localId
                val timeZone = TimeZone.getDefault()
                val timeZoneId = timeZone.id
                val calendar = this.calendar
                val pwkDate = c_2.q(child, calendar)
                var shouldUpdateTimestamp = false

                // Null extras give a null id, which never equals the child's id, so the timestamp
                // is then updated.
                val childIdInAlarm = alarm.extras?.getLong("target_child_local_id", -1)
                if (childIdInAlarm != child.localId) {
                    shouldUpdateTimestamp = true
                } else if (alarm.enabled) {
                    shouldUpdateTimestamp = pwkDate != AlarmUtils.getAlarmTimeMillis(alarm, calendar)
                }

                return if (!shouldUpdateTimestamp) {
                    alarm
                } else {
                    // The copy is modified, so the caller's alarm is left as it was. The copy is
                    // always re-enabled and rebound to the current child.
                    val newAlarm = alarm.copy()
                    newAlarm.enabled = true
                    newAlarm.timeZoneId = timeZoneId
                    newAlarm.lastTriggerAt = pwkDate
                    // A Bundle with capacity 1 is created only when the copy has no extras.
                    newAlarm.extras = newAlarm.extras ?: Bundle(1)
                    newAlarm.extras!!.putLong("target_child_local_id", childId)
                    newAlarm
                }
            }

            1 -> {
                // Only kept in mode 1
                if (targetType != 1) {
                    return null
                }
                // Kept unchanged, since normalization only filters by mode.
                alarm
            }

            2 -> {
                // Only kept in modes 1 and 3
                if (targetType != 1 && targetType != 3) {
                    return null
                }
                alarm
            }

            else -> {
                // Only kept in mode 1
                if (targetType != 1) {
                    return null
                }
                alarm
            }
        }
    }

    override fun createInstance(): UserNotificationAlarm? {
        return when (variant) {
            0 -> {
                // No new alarm is created outside mode 1 or when the stored alarm already targets
                // this child.
                if (targetType != 1 || isTargetedChild(context, targetId, targetData.child!!)) {
                    return null
                }

                UserNotificationAlarm(0L, 2).apply {
                    enabled = true
                    // createdAt holds the user id, which the symptoms query and c_2.p lookups rely
                    // on.
                    createdAt = targetId
                    mode = 0
                    timeZoneId = TimeZone.getDefault().id
                    priority = 0
                    lastTriggerAt = c_2.q(targetData.child!!, calendar)
                    extras = Bundle().apply {
                        putLong("target_child_local_id", targetData.child!!.localId)
                    }
                }
            }
            // Not applicable
            1,
            2 -> null

            else -> null
        }
    }

    override fun withFlag(alarm: UserNotificationAlarm, flag: Boolean): UserNotificationAlarm? {
        return when (variant) {
            0 -> {
                // Only with a child, and only in mode 1 or when the PWK notification status is 0
                if ((targetType == 1
                        || PreferencesAccess.getPreferences(context).getInt("pwknot_status", -1) == 0)
                        && targetData.child != null) {
                    if (!isTargetedChild(context, targetId, targetData.child!!)) {
                        // Reuses the stored alarm when c_2.p returns one, otherwise starts a new
                        // one. Timing is copied from the passed alarm.
                        val existing = c_2.p(context, targetId)
                        (existing ?: UserNotificationAlarm(0L, 1))
                            .apply {
                                enabled = true
                                createdAt = targetId
                                mode = 0
                                lastTriggerAt = alarm.lastTriggerAt
                                timeZoneId = alarm.timeZoneId
                                priority = 127
                                extras = extras ?: Bundle()
                                // The counter starts at 0 when absent. For example, a stored 2
                                // becomes 3 when flag is true and stays 2 when it is false.
                                val notifiedCount = extras!!.getInt("notified_count", 0)
                                if (flag) {
                                    extras!!.putInt("notified_count", notifiedCount + 1)
                                }
                                extras!!.putLong("target_child_local_id", targetData.child!!.localId)
                            }
                            .let {
                                // The rebuilt alarm is advanced from now using the shared
                                // calendar, and that result is returned.
                                AlarmUtils.advanceAlarmNow(it, calendar)
                            }
                    } else {
                        null
                    }
                } else {
                    null
                }
            }

            1 -> {
                if (targetType == 1) {
                    // Variant 1 mutates the passed alarm's extras in place rather than copying it.
                    alarm
                        .apply {
                            extras = extras ?: Bundle(1)
                            val notifiedCount = extras!!.getInt("notified_count", 0)
                            if (flag) {
                                extras!!.putInt("notified_count", notifiedCount + 1)
                            }
                        }
                        .let {
                            AlarmUtils.advanceAlarmNow(it, calendar)
                        }
                } else {
                    null
                }
            }

            2 -> {
                if (targetType == 1 || targetType == 3) {
                    alarm
                        .apply {
                            extras = extras ?: Bundle(1)
                            val notifiedCount = extras!!.getInt("notified_count", 0)
                            if (flag) {
                                extras!!.putInt("notified_count", notifiedCount + 1)
                            }
                        }
                        .let {
                            // Variant 2 advances with a fresh calendar instead of the shared
                            // field.
                            AlarmUtils.advanceAlarmNow(it, Calendar.getInstance())
                        }
                } else {
                    null
                }
            }
            // Not applicable
            else -> null
        }
    }

    override fun reset() {
        // Rebuilds the targeting from the account, resolver and factory. The targeting accessors
        // read whatever this call last produced.
        targeting = FeedingUtils.buildSyncState(account, context, context.contentResolver, targetResolver)
    }

    companion object {
        @JvmStatic
        fun isTargetedChild(context: Context, userId: Long, targetChild: Child): Boolean {
            // False when there is no stored alarm or it has no extras. A missing key yields -1,
            // which is then compared with the child's id.
            val pwkAlarm = c_2.p(context, userId)
            val childId = pwkAlarm
                ?.extras
                ?.getLong("target_child_local_id", -1) ?: return false
            return childId == targetChild.localId
        }
    }
}
