package com.zennezo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.consent.util.IntentActions;
import app.notification.NotifyUserAlarmCommand;

/**
 * Receives the user notification alarms that NotificationAlarms schedules. The intent's data is
 * the alarm's row; NotifyUserAlarmCommand fires its notification and reschedules the row.
 */
public class UserNotificationAlarmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri alarmUri = intent.getData();
        if (IntentActions.ACTION_USER_NOTIFICATION_ALARM.equals(intent.getAction()) && alarmUri != null) {
            new NotifyUserAlarmCommand(alarmUri).schedule(context, null);
        }
    }
}
