package app.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Receives the account change broadcasts that [AccountStore.sendAccountChanged] sends, as the
 * change state and its extras (null when none were sent).
 */
abstract class AccountListener : BroadcastReceiver() {

    abstract fun onAccountsChanged(context: Context, what: Int, data: Bundle?)

    override fun onReceive(context: Context, intent: Intent) {
        onAccountsChanged(
            context,
            intent.getIntExtra(AccountStore.EXTRA_ACCOUNT_CHANGED_STATE, -1),
            intent.getBundleExtra(AccountStore.EXTRA_ACCOUNT_CHANGED_EXTRAS)
        )
    }
}
