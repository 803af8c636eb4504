/*
 * Receives the scheduled notification alarms and handles four actions: pregnancy week, parenting
 * week, post-registration and pregnancy recap. Each branch reads its extras, checks them against
 * fixed ranges, and then consults the shared `pwknot_status` preference. Any value other than 0,
 * including the missing default -1, allows the notification, after which a notification request is
 * scheduled. After each branch, a `SetupAlarmsCommand` is scheduled with a branch-specific number,
 * whether or not a notification went out. While `WTEApplication.sLoggingEnabled` is true, none of
 * the four notifications is scheduled. Any other action does nothing.
 */
package com.zennezo.notification

import app.account.AccountUtil
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.zennezo.WTEApplication
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PregnancyWeek
import app.consent.util.IntentActions
import app.notification.AdditionalWeekNotification
import app.notification.NewWeekNotification
import app.notification.NotificationAlarms
import app.notification.NotificationHelper
import app.notification.NotifyPregnancyRecap2Command
import app.notification.ParentingNotificationRequest
import app.notification.PostRegNotificationRequest
import app.notification.SetupAlarmsCommand
import app.preferences.PreferencesAccess

open class PregnancyWeekReceiver : BroadcastReceiver() {
    /**
     * Handles the broadcast event to display notifications.
     *
     * @param context Context.
     * @param intent Event intent.
     */
    final override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        // Missing extras are only logged. The pregnancy-week, parenting-week and recap branches
        // then read -1 defaults, fail their range checks and only re-schedule alarms. The post-reg
        // branch reads 0 defaults and may derive its values from the profile.
        if (intent.extras == null) {
            Log.e("PregnancyWeekReceiver", "Missing arguments for action: $action")
        }

        val preventNotifications = WTEApplication.sLoggingEnabled
        // The profile and account are read once, before the branch is chosen, because every branch
        // passes `account` to `SetupAlarmsCommand`.
        val profileAccess = AccountUtil.getProfile(context)
        val account = profileAccess.account

        when (action) {
            IntentActions.ACTION_PREGNANCY_WEEK -> {
                val pregnancyWeek = intent.getIntExtra(NotificationAlarms.EXTRA_PREGNANCY_WEEK, -1)
                val dayOfWeek = intent.getIntExtra(NotificationAlarms.EXTRA_DAY_OF_WEEK, -1)
                if (PregnancyWeek.isValidWeek(pregnancyWeek)
                    && dayOfWeek in 1..7
                    && !preventNotifications
                ) {
                    val pregnancyWeekNotificationAllowed =
                        PreferencesAccess.getPreferences(context).getInt("pwknot_status", -1) != 0
                    // Only this branch also requires the remote-config switch. The other branches
                    // check just the preference.
                    val enableNotifications = RemoteConfigReader
                        .getProvider(context)
                        .isPregnancyLocalNotificationsEnabled()
                    if (pregnancyWeekNotificationAllowed && enableNotifications) {
                        // Day 1 starts a week: `dayOfWeek = 1` with `pregnancyWeek = 20` gives
                        // `NewWeekNotification(20)`. Days 2 through 7 give an
                        // `AdditionalWeekNotification`.
                        val notification = if (dayOfWeek > 1) {
                            AdditionalWeekNotification(pregnancyWeek, dayOfWeek)
                        } else {
                            NewWeekNotification(pregnancyWeek)
                        }
                        notification.schedule(context, null)
                    }
                }
                // This runs even when validation or a permission check rejected the notification,
                // so the alarms are set up again after each broadcast of this action.
                SetupAlarmsCommand(account, 1).schedule(context, null)
            }
            IntentActions.ACTION_PARENTING_WEEK -> {
                val month = intent.getIntExtra(NotificationAlarms.EXTRA_MONTH, -1)
                val weekOffset = intent.getIntExtra(NotificationAlarms.EXTRA_WEEK_OFFSET, -1)
                val dayOfWeek = intent.getIntExtra(NotificationAlarms.EXTRA_DAY_OF_WEEK, -1)
                // Valid input is a month from 1 to 35, a week offset of 0 or more, and a day from
                // 1 to 7. Any one value outside its range skips the notification.
                if (month in 1..35
                    && weekOffset >= 0
                    && dayOfWeek in 1..7
                    && !preventNotifications
                ) {
                    val pregnancyWeekNotificationAllowed =
                        PreferencesAccess.getPreferences(context).getInt("pwknot_status", -1) != 0
                    if (pregnancyWeekNotificationAllowed) {
                        ParentingNotificationRequest(month, weekOffset, dayOfWeek)
                            .schedule(context, null)
                    }
                }
                SetupAlarmsCommand(account, 4).schedule(context, null)
            }
            IntentActions.ACTION_POST_REG -> {
                var mode = intent.getIntExtra(NotificationAlarms.EXTRA_POST_REG_NOTIFICATION_TYPE, 0)
                var days = intent.getIntExtra(NotificationAlarms.EXTRA_POST_REG_DAY, 0)
                // When both extras are 0 (absent or sent as 0) and an account exists, the values
                // are rebuilt from the profile.
                if (mode == 0 && days == 0 && profileAccess.hasAccount()) {
                    // Be sure we have a proper value for the post-reg notification
                    val birthday = profileAccess.getLong(Long.MIN_VALUE, account, "DateCreated")
                    val now = System.currentTimeMillis()
                    // Without a creation date (`Long.MIN_VALUE`) or with one not before now,
                    // `days` stays 0 and fails the `days >= 1` check below.
                    if (birthday != Long.MIN_VALUE && birthday < now) {
                        days = CommonUtils.daysBetween(birthday, now)
                    }

                    // The profile mode's ordinal is mapped to a notification mode. For example,
                    // ordinal 6 gives 2 and ordinal 3 gives 0, and 0 fails the `mode in 1..3`
                    // check.
                    mode = when (profileAccess.getMode().ordinal) {
                        4 -> 3
                        5 -> 1
                        6, 7 -> 2
                        else -> 0
                    }
                }
                if (days >= 1
                    && mode in 1..3
                    && !preventNotifications
                ) {
                    val postRegNotificationAllowed =
                        PreferencesAccess.getPreferences(context).getInt("pwknot_status", -1) != 0
                    if (postRegNotificationAllowed) {
                        PostRegNotificationRequest(mode, days)
                            .schedule(context, null)
                    }
                }
                SetupAlarmsCommand(account, 8).schedule(context, null)
            }
            IntentActions.ACTION_PREGNANCY_RECAP -> {
                // Without an account, this branch skips the notification and only sets up alarms
                // again.
                if (profileAccess.hasAccount()) {
                    val month = intent.getIntExtra(NotificationAlarms.EXTRA_MONTH, -1)
                    val childPlaceholderId = intent.getLongExtra(NotificationAlarms.EXTRA_CHILD_LOCAL_ID, -1L)
                    // The recap needs a month from 0 to 9 and a child id other than -1.
                    if (month in 0..9
                        && childPlaceholderId != -1L
                        && !preventNotifications
                    ) {
                        // If the system reports notifications as disabled, the value is forced to
                        // 0, so the recap is refused whatever the preference says.
                        val pregnancyRecapAllowed = (if (NotificationHelper.areNotificationsEnabled(context)) {
                            PreferencesAccess.getPreferences(context).getInt("pwknot_status", -1)
                        } else {
                            0
                        }) != 0
                        if (pregnancyRecapAllowed) {
                            NotifyPregnancyRecap2Command(account, childPlaceholderId, month)
                                .schedule(context, null)
                        }
                    }
                }
                SetupAlarmsCommand(account, 32).schedule(context, null)
            }
        }
    }
}
