/*
 * Runnable that cancels sync for one account through SyncSettings.cancelSync. Every mode value
 * reaches that same call.
 */
package app.account;

import android.accounts.Account;

import androidx.annotation.NonNull;

import app.sync.SyncSettings;

public final class AccountTask implements Runnable {
    public final int mode;
    public final Account account;

    public AccountTask(@NonNull Account account, int mode) {
        this.mode = mode;
        this.account = account;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                SyncSettings.cancelSync(account);
                return;
            default:
                SyncSettings.cancelSync(account);
        }
    }
}
