/*
 * Keeps the store's current account in step with the system's account list. On each update it
 * reads the saved name "an" from the store's prefs and looks for an equal account in the new list.
 * It adopts that account, clears the current account when no name is saved, or clears the store
 * and sends state 1 when the saved account no longer exists.
 */
package app.account

import android.accounts.Account
import android.accounts.OnAccountsUpdateListener

class AccountsUpdateListener(private val store: AccountStore) : OnAccountsUpdateListener {
    override fun onAccountsUpdated(accounts: Array<Account>?) {
        val currentSharedAccount = store.currentAccount
        if (currentSharedAccount != null) {
            currentSharedAccount.name
        }

        val name: String? = store.prefs.getString("an", null)

        // With no saved name there is nothing to match, so the current account is set to null
        // under ACCOUNT_LOCK.
        if (name == null || name.isEmpty()) {
            synchronized(AccountStore.ACCOUNT_LOCK) {
                store.currentAccount = null
            }
            return
        }

        // createAccount lowercases the name, so it matches system accounts whose names are stored
        // in lowercase with the same type.
        val sharedAccount = AccountHelper.createAccount(name)
        var curSharedAccount: Account? = null
        for (curAccount in accounts!!) {
            if (sharedAccount == curAccount) {
                curSharedAccount = curAccount
                break
            } else {
                continue
            }
        }

        // Found sharedAccounts that match original SharedPreferences data
        if (curSharedAccount != null) {
            synchronized(AccountStore.ACCOUNT_LOCK) {
                // Replace stored account in account store w/ currently known account.
                if (curSharedAccount != store.currentAccount) {
                    store.currentAccount = curSharedAccount
                }
            }

            return
        }

        // Account has been deleted
        store.clearAccount()
        store.sendAccountChanged(1, null)
    }
}
