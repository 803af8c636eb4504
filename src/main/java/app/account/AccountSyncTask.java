/*
 * Runnable that calls AccountHelper.setStoreState on the given store and account with state 1.
 * Both branches of the switch make that same call, so the mode chosen at construction never
 * changes the outcome.
 */
package app.account;

import android.accounts.Account;

import androidx.annotation.NonNull;

public final class AccountSyncTask implements Runnable {
    public final int mode;
    public final AccountStore accountStore;
    public final Account account;

    public AccountSyncTask(@NonNull AccountStore manager,
                           @NonNull Account account,
                           int mode) {
        this.mode = mode;
        this.accountStore = manager;
        this.account = account;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                AccountHelper.setStoreState(accountStore, account, 1);
                return;
            default:
                AccountHelper.setStoreState(accountStore, account, 1);
        }

    }
}
