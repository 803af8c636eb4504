/*
 * Turns rows of the user notification alarm table into `UserNotificationAlarm` objects. The
 * constructor looks up all eleven column indices by name once. `restoreAlarm` then reads the
 * cursor's current row at those indices, so every cursor passed to it must have the same column
 * layout as the one given to the constructor. `COLUMNS` lists the same eleven names for use as a
 * query projection. NULL columns become sentinel values, and extras that cannot be parsed are
 * dropped.
 */
package com.zennezo.notification

import android.database.Cursor
import android.os.Bundle
import database.CursorMapper
import extras.DefaultExtrasResolverFactory
import app.log.CrashLog
import app.notification.ExtrasResolverFactory
import app.notification.UserNotificationAlarm

/**
 * `extrasResolverFactory` decides how the extras JSON becomes a `Bundle`. It defaults to
 * `DefaultExtrasResolverFactory`, but another factory can be passed in.
 */
class UserNotificationAlarmCursorHelper
constructor(
    cursor: Cursor,
    val extrasResolverFactory: ExtrasResolverFactory = DefaultExtrasResolverFactory
) : CursorMapper<UserNotificationAlarm> {
    val idColumn: Int
    val userIdColumn: Int
    val typeColumn: Int
    val modeColumn: Int
    val triggerAtColumn: Int
    val timezoneColumn: Int
    val weekDaysColumn: Int
    val repeatIntervalColumn: Int
    val firedDateColumn: Int
    val enabledColumn: Int
    val extrasColumn: Int

    // `getColumnIndexOrThrow` throws IllegalArgumentException for a missing column, so a cursor
    // without all of `COLUMNS` fails at construction, not in `restoreAlarm`.
    init {
        idColumn = cursor.getColumnIndexOrThrow("_id")
        userIdColumn = cursor.getColumnIndexOrThrow("user_id")
        typeColumn = cursor.getColumnIndexOrThrow("type")
        modeColumn = cursor.getColumnIndexOrThrow("mode")
        triggerAtColumn = cursor.getColumnIndexOrThrow("trigger_at_timestamp")
        timezoneColumn = cursor.getColumnIndexOrThrow("original_timezone_id")
        weekDaysColumn = cursor.getColumnIndexOrThrow("allowed_week_days_flags")
        repeatIntervalColumn = cursor.getColumnIndexOrThrow("repeat_interval_ms")
        firedDateColumn = cursor.getColumnIndexOrThrow("notification_fired_date")
        enabledColumn = cursor.getColumnIndexOrThrow("is_enabled")
        extrasColumn = cursor.getColumnIndexOrThrow("notification_extras_json")
    }

    // Reads only the current row and never moves the cursor, so the caller handles iteration. It
    // returns null instead of a partial alarm when a read throws IllegalArgumentException.
    override fun restoreAlarm(cursor: Cursor): UserNotificationAlarm? {
        try {
            val alarmId = cursor.getLong(idColumn)
            val alarmType = cursor.getInt(typeColumn)
            val alarm = UserNotificationAlarm(alarmId, alarmType)
            // A NULL value in this column is stored as -1.
            alarm.createdAt = if (cursor.isNull(userIdColumn)) {
                -1
            } else {
                cursor.getLong(userIdColumn)
            }
            val mode = cursor.getInt(modeColumn)
            alarm.mode = mode
            alarm.lastTriggerAt = cursor.getLong(triggerAtColumn)
            alarm.timeZoneId = cursor.getString(timezoneColumn)
            // A NULL week-days value becomes 0.
            val weekDays = if (cursor.isNull(weekDaysColumn)) {
                0
            } else {
                cursor.getInt(weekDaysColumn)
            }
            alarm.priority = weekDays
            // `Long.MIN_VALUE` marks a NULL repeat interval, and the same sentinel marks a NULL
            // fired date below.
            val repeatInterval = if (cursor.isNull(repeatIntervalColumn)) {
                Long.MIN_VALUE
            } else {
                cursor.getLong(repeatIntervalColumn)
            }
            alarm.intervalMillis = repeatInterval
            val firedDate = if (!cursor.isNull(firedDateColumn)) {
                cursor.getLong(firedDateColumn)
            } else {
                Long.MIN_VALUE
            }
            alarm.lastSentAt = firedDate
            // NULL counts as enabled. Otherwise, only a positive value enables: 1 enables, while 0
            // or -1 disables.
            val isEnabled = cursor.isNull(enabledColumn) || cursor.getInt(enabledColumn) > 0
            alarm.enabled = isEnabled
            val jsonString = if (cursor.isNull(extrasColumn)) {
                null
            } else {
                cursor.getString(extrasColumn)
            }
            // A broken extras payload still restores the alarm, just without extras.
            val extras: Bundle? = try {
                // `parse` gets null when the column is NULL. Any Exception it throws is caught
                // here, so it never reaches the outer handler.
                extrasResolverFactory.resolver
                        .parse(jsonString)
            } catch (e: Exception) {
                CrashLog.logErrorWithCause(
                    "UserNotificationAlarmCursorHelper",
                    "Unable to restore notification extras",
                    e
                )
                null
            }

            alarm.extras = extras
            return alarm
        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException is caught here. Other exception types from the row
            // reads propagate to the caller.
            CrashLog.logErrorWithCause(
                "UserNotificationAlarmCursorHelper",
                "Unable to restore user notification alarm",
                e
            )
            return null
        }

    }

    companion object {

        @JvmField
        val COLUMNS = arrayOf(
            "_id",
            "user_id",
            "type",
            "mode",
            "trigger_at_timestamp",
            "original_timezone_id",
            "allowed_week_days_flags",
            "repeat_interval_ms",
            "notification_fired_date",
            "is_enabled",
            "notification_extras_json"
        )
    }
}
