package alarm

import android.accounts.AccountManager
import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.notification.SetupAlarmsCommand
import com.zennezo.commons.contracts.AccountContract

/**
 * When the user grants or takes back the exact alarm permission, the local notification alarms of
 * the signed-in account are set up again, so they are exact when allowed and inexact otherwise.
 * Declared in the manifest for the system's permission state broadcast.
 */
class ExactAlarmStateReceiver(@JvmField val kind: Int) : BroadcastReceiver() {

    constructor() : this(0)

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED) {
            return
        }
        val account = AccountManager.get(context)
            .getAccountsByType(AccountContract.ACCOUNT_TYPE)
            .firstOrNull() ?: return
        SetupAlarmsCommand(account).schedule(context, null)
    }
}
