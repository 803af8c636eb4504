package host;

import android.accounts.Account;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The system's sync manager tells whether a sync is pending, which Robolectric's ContentResolver
 * shadow does not: a requested sync (ContentResolver.requestSync) is pending until the host's sync
 * step runs it ({@link Host#sync}). Set for every test in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowSyncManager extends ShadowContentResolver {

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        Status status = getStatus(account, authority);
        return status != null && status.syncRequests > 0;
    }
}
