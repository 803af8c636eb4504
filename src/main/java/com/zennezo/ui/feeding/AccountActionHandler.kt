/*
 * Acts only in mode 1 or 2 on an activity of type 9, casting it to a symptoms journal entry and
 * running the notification setup command with the held account; any other call does nothing.
 */
package com.zennezo.ui.feeding

import android.accounts.Account
import android.content.Context
import app.activity.Activity2
import app.activity.JournalSymptomsEntry
import app.breastfeeding.ExecutableAction
import app.notification.SetupSymptomsNotificationCommand

class AccountActionHandler(private val account: Account) : ExecutableAction() {

    override fun execute(context: Context, activity: Activity2, mode: Int) {
        if (mode == 1 || mode == 2) {
            if (activity.getType() == 9) {
                SetupSymptomsNotificationCommand(
                    account, activity as JournalSymptomsEntry
                ).execute(context, null)
            }
        }
    }
}
