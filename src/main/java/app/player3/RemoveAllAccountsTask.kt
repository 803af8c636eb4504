package app.player3

import android.content.Context
import app.account.AccountStore
import app.account.AccountUtil

/**
 * The logout step that removes every account of the app from the device, each with its local
 * data, and forgets the selected one. [kind] and [notify] are the caller's step id and flag.
 */
class RemoveAllAccountsTask(
    private val context: Context,
    private val kind: Int,
    private val store: AccountStore,
    private val notify: Boolean
) : Runnable {
    override fun run() {
        for (account in store.getAccounts()) {
            AccountUtil.removeAccount(context, store, account)
        }
        store.clearAccount()
    }
}
