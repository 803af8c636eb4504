package com.zennezo.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.build.ResultLoader;
import app.sync.SyncSettings;

/**
 * A loader whose work is picked by kind and whose result is a Boolean. Kind 0, the main screen's
 * first-session sync: enables sync for the signed-in account and requests a sync of each authority
 * that has none pending (of every authority while the profile has no due date yet); the result
 * tells whether any sync was requested.
 */
public final class BooleanLoader extends ResultLoader {

    public final int kind;

    public BooleanLoader(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public Object loadInBackground() {
        switch (kind) {
            case 0:
                return attemptSync();
            default:
                throw new IllegalArgumentException("No loader kind " + kind);
        }
    }

    private Boolean attemptSync() {
        AccountProfile profile = AccountUtil.getProfile(getContext());
        Account account = profile.account;
        boolean requested = false;
        // Without an account nothing is synced.
        if (account != null) {
            SyncSettings.enableSync(account);
            boolean force = profile.getDueDate() == Long.MIN_VALUE;
            for (String authority : SyncSettings.authorities) {
                if (force || !ContentResolver.isSyncPending(account, authority)) {
                    // Manual always; expedited only when no sync of the authority is running.
                    Bundle extras = new Bundle(2);
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    if (!ContentResolver.isSyncActive(account, authority)) {
                        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                    }
                    ContentResolver.requestSync(account, authority, extras);
                    requested = true;
                }
            }
        }
        return requested;
    }
}
