/*
 * Wraps ContentResolver sync controls for the listed authorities. It can request a one-off
 * expedited sync for an account, and it can check, enable, set and cancel automatic sync for that
 * account.
 */
package app.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

/**
 * This class provides a common interface to enable/disable and access all
 * synchronization control of account.
 *
 */
public abstract class SyncSettings {

    /**
     * Authorities for synchronization
     */
    public static final String[] authorities = {
            "com.zennezo.provider",
            "com.zennezo.provider.community",
            "com.zennezo.provider.content",
            "com.zennezo.provider.feeding",
    };

    /**
     * Sync period for each authority
     */
    public static final long[] periods = {
            TimeUnit.HOURS.toSeconds(3),
            TimeUnit.HOURS.toSeconds(3),
            TimeUnit.HOURS.toSeconds(12),
            TimeUnit.HOURS.toSeconds(3),
    };

    /**
     * Request synchronization expedited by force flag.
     */
    public static void requestSync(String authority, Account account, Bundle extras) {
        // Writes into the caller's bundle, which must not be null; the manual and expedited flags
        // make the framework run this sync at once, ignoring auto-sync settings and backoff.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, authority, extras);
    }

    /**
     * Try to get global synchronization status: TRUE only if
     * synchronization available for all account authorities and globally.
     */
    public static boolean isSyncEnabled(Account account) {
        for (String authority : authorities) {
            // The global master switch is checked with each authority, so if it is off, the first
            // pass already returns false.
            boolean syncEnabled = ContentResolver.getSyncAutomatically(account, authority)
                    && ContentResolver.getMasterSyncAutomatically();
            if (!syncEnabled) {
                return false;
            }
        }
        return true;
    }

    public static void enableSync(Account account) {
        // Any exception ends the loop silently, leaving authorities before the failing one enabled
        // and later ones untouched.
        try {
            for (int i = 0; i < authorities.length; i++) {
                String authority = authorities[i];
                // Only authorities that are not yet syncing automatically are touched.
                if (!ContentResolver.getSyncAutomatically(account, authority)) {
                    // periods[i] pairs with authorities[i]; the values are in seconds, the unit
                    // addPeriodicSync takes, so 3 hours is 10800.
                    long syncPeriod = periods[i];

                    // Enable sync
                    ContentResolver.setIsSyncable(account, authority, 1);
                    ContentResolver.setSyncAutomatically(account, authority, true);
                    ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, syncPeriod);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Set synchronization status to determined account.
     */
    public static void setSyncEnabled(Account account, boolean syncEnabled) {
        for (int i = 0; i < authorities.length; i++) {
            String authority = authorities[i];
            long syncPeriod = periods[i];
            // Applies to every authority, whatever its current state.
            if (syncEnabled) {
                // Enable sync
                ContentResolver.setIsSyncable(account, authority, 1);
                ContentResolver.setSyncAutomatically(account, authority, true);
                ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, syncPeriod);
            } else {
                // Disable sync
                ContentResolver.setIsSyncable(account, authority, 0);
                ContentResolver.setSyncAutomatically(account, authority, false);
                // Periodic syncs are matched by account, authority and extras, so removing with
                // Bundle.EMPTY matches the ones added above.
                ContentResolver.removePeriodicSync(account, authority, Bundle.EMPTY);
            }
        }
    }

    /**
     * Cancels active or pending syncs for each authority without changing the automatic-sync
     * settings.
     */
    public static void cancelSync(Account account) {
        for (String authority : authorities) {
            ContentResolver.cancelSync(account, authority);
        }
    }
}
