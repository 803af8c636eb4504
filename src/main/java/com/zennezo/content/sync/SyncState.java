package com.zennezo.content.sync;

import android.accounts.Account;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The revision of each account's local data, for syncs to tell whether the data changed while
 * they ran. Accounts start at revision 0.
 */
public final class SyncState {
    public static final ConcurrentHashMap<Account, Long> revisions = new ConcurrentHashMap<>();

    public static long getDataRevision(@NonNull Account account) {
        Long revision = revisions.get(account);
        return revision != null ? revision : 0L;
    }
}
