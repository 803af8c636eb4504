/*
 * Background loader that turns on sync for the current account and requests a sync for each of
 * SyncUtils' authorities. It skips authorities that already have a sync pending, unless the
 * account has no due date. It returns true when at least one request was made and false when there
 * is no account.
 */
package com.zennezo.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.content.sync.SyncUtils;

public final class AttemptSyncTask extends AsyncLoader<Boolean> {
    public AttemptSyncTask(Context context) {
        super(context);
    }

    @Override
    public Boolean loadInBackground() {
        Context context = getContext();
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
        boolean ret = false;
        Account account = accountInfo.account;
        if (account != null) {
            SyncUtils.enableSync(account);
            String[] authorities = SyncUtils.getAuthorities();
            // Without a due date every authority is synced, pending or not.
            boolean force = !accountInfo.hasDueDate();
            for (String authority : authorities) {
                boolean pending = ContentResolver.isSyncPending(account, authority);
                if (force || !pending) {
                    new StringBuilder().append("try sync[").append(authority)
                            .append("]. force: ").append(force).append(", pending: ").append(pending);
                    SyncUtils.forceSyncIfNoActive(authority, account);
                    ret = true;
                }
            }
        }
        return ret;
    }
}
