package app.alarms

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import alarm.TargetedAlarmFilter
import alarm.ValidStatusFilter
import app.notification.UserNotificationAlarm
import app.notifications.SymptomsNotification
import app.selectors.TargetingSelector
import filter.AlarmsFilter
import java.util.TimeZone

/**
 * The rules of each user notification alarm type: 1 baby kicks, 2 automatic baby kicks, 3
 * prenatal reminders, 4 symptoms. Other types get the rules that drop them.
 */
object AlarmProviders {

    /**
     * The rules of the type, loaded for the account.
     */
    @JvmStatic
    fun getSharedHelper(context: Context, account: Account?, type: Int): AlarmsFilter {
        val filter: AlarmsFilter = when (type) {
            1 -> TargetedAlarmFilter(context, account, TargetingSelector(type), 1)
            2 -> TargetedAlarmFilter(context, account, TargetingSelector(type), 0)
            3 -> TargetedAlarmFilter(context, account, TargetingSelector(type), 2)
            4 -> TargetedAlarmFilter(context, account, TargetingSelector(type), 3)
            else -> ValidStatusFilter.DEFAULT
        }
        filter.reset()
        return filter
    }

    /**
     * A symptoms alarm (type 4) of the user, due at the given time, showing the matched
     * notification's title and body.
     */
    @JvmStatic
    fun createAlarm(userLocalId: Long, triggerAtMillis: Long, match: SymptomsNotification): UserNotificationAlarm {
        return UserNotificationAlarm(0L, 4).apply {
            createdAt = userLocalId
            mode = 0
            timeZoneId = TimeZone.getDefault().id
            lastTriggerAt = triggerAtMillis
            enabled = true
            extras = Bundle().apply {
                putLong("n_id", match.notificationId)
                putString("n_title", match.title)
                putString("n_body", match.body)
                putString("n_link", match.contentLink)
            }
        }
    }
}
