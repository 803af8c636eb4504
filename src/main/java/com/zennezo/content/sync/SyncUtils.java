/*
 * Manages Android sync-framework settings for one account across all listed content authorities at
 * once. authorities and syncIntervals are parallel arrays: entry i of one belongs with entry i of
 * the other, so both must change together. The account-wide methods loop over the authorities and
 * call the per-authority overloads further down, which talk to ContentResolver. Enabling marks an
 * authority syncable, turns on automatic sync and adds a periodic sync; disabling undoes all
 * three.
 */
package com.zennezo.content.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Arrays;

public final class SyncUtils {
    /**
     * getAuthorities returns a copy of this array, so callers of that method cannot change the
     * shared list.
     */
    public static final String[] authorities = {
            "com.zennezo.provider",
            "com.zennezo.provider.community",
            "com.zennezo.provider.content",
            "com.zennezo.provider.feeding",
    };
    /** Periodic sync intervals in seconds, one per authority. */
    public static final long[] syncIntervals = {
            3600L * 3,// every 3 hours
            3600L * 3,// every 3 hours (community)
            3600L * 12,// every 12 hours (content)
            3600L * 3,// every 3 hours (feeding)
    };

    public static void cancelSync(@NonNull Account account) {
        // Cancels any running or pending sync of this account, for every listed authority.
        for (String authority : authorities) {
            ContentResolver.cancelSync(account, authority);
        }
    }

    public static void enableSync(@NonNull Account account) {
        // An exception ends the loop and is swallowed: authorities after the failing one are left
        // as they were, and the caller gets no signal.
        try {
            for (int i = 0; i < authorities.length; i++) {
                String authority = authorities[i];
                // Authorities whose automatic sync is already on are skipped, so their periodic
                // interval is left alone. Example: if only the content authority is off, only
                // index 2 is enabled, with a period of 3600 * 12 = 43200 seconds.
                if (!isAccountSyncable(authority, account)) {
                    setSyncEnabled(authority, account, syncIntervals[i], true);
                }
            }
        } catch (Exception ignored) {}
    }

    public static void setSyncEnabled(@NonNull Account account, boolean enabled) {
        for (int i = 0; i < authorities.length; i++) {
            // Unlike enableSync, this sets every authority whatever its current state, and any
            // exception reaches the caller.
            setSyncEnabled(authorities[i], account, syncIntervals[i], enabled);
        }
    }

    public static void setMasterSyncEnabled(boolean enabled) {
        // This is the device-wide switch for all accounts and authorities, not only the ones
        // listed here. isSyncEnabled reports false while it is off.
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    public static void forceSync(@NonNull Account account) {
        for (String authority : authorities) {
            forceSync(authority, account);
        }
    }

    public static void forceSyncIfNoActive(@NonNull Account account) {
        for (String authority : authorities) {
            forceSyncIfNoActive(authority, account);
        }
    }

    public static boolean isSyncEnabled(@NonNull Account account) {
        for (String authority : authorities) {
            // Returns false at the first authority that is off, and true only when all four are
            // enabled.
            if (!isSyncEnabled(authority, account)) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public static String[] getAuthorities() {
        return Arrays.copyOf(authorities, authorities.length);
    }

    public static boolean isAccountSyncable(@NonNull String authority,
                                            @NonNull Account account) {
        // Reads the automatic-sync flag, not the syncable state that setIsSyncable sets.
        return ContentResolver.getSyncAutomatically(account, authority);
    }

    public static void forceSync(@NonNull String authority,
                                 @NonNull Account account) {
        // The bundle is sized for the two flags that the three-argument overload adds.
        forceSync(authority, account, new Bundle(2));
    }

    public static void forceSync(@NonNull String authority,
                                 @NonNull Account account, @NonNull Bundle extras) {
        // The caller's bundle is changed in place. The manual flag makes the request skip backoff
        // and the user's sync settings, and the expedited flag puts it ahead of other queued
        // syncs.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, authority, extras);
    }

    public static void forceSyncIfNoActive(@NonNull String authority,
                                           @NonNull Account account) {
        forceSyncIfNoActive(authority, account, new Bundle(2));
    }

    public static void forceSyncIfNoActive(@NonNull String authority,
                                           @NonNull Account account, @NonNull Bundle extras) {
        // Whether a sync is running is checked before the request is made. If one is running, the
        // request is still sent, but as manual only, not expedited.
        boolean active = ContentResolver.isSyncActive(account, authority);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        if (!active) {
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        }
        ContentResolver.requestSync(account, authority, extras);
    }

    public static boolean isSyncEnabled(@NonNull String authority,
                                        @NonNull Account account) {
        boolean settingsSyncEnabled = ContentResolver.getSyncAutomatically(account, authority);
        // Both the flag for this authority and the device-wide master switch must be on.
        boolean masterSyncEnabled = ContentResolver.getMasterSyncAutomatically();
        return settingsSyncEnabled && masterSyncEnabled;
    }

    public static boolean isSyncing(@NonNull String authority, @NonNull Account account) {
        boolean active = ContentResolver.isSyncActive(account, authority);
        boolean pending = ContentResolver.isSyncPending(account, authority);
        // True while a sync is running or queued.
        return active || pending;
    }

    public static void setSyncEnabled(@NonNull String authority,
                                      @NonNull Account account, long period, boolean enabled) {
        if (enabled) {
            // 1 marks the authority syncable for this account; the disable branch uses 0 to mark
            // it not syncable.
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);
            // A periodic sync is identified by account, authority and extras, which is why
            // removePeriodicSync below passes the same Bundle.EMPTY. Adding again with the same
            // extras updates the period instead of adding a second sync.
            ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, period);
        } else {
            ContentResolver.setIsSyncable(account, authority, 0);
            ContentResolver.setSyncAutomatically(account, authority, false);
            ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
        }
    }
}
