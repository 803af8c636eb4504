package host;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The system's sync manager tells whether a sync is pending, which Robolectric's ContentResolver
 * shadow does not: a requested sync (ContentResolver.requestSync) is pending until the host's sync
 * step runs it ({@link Host#sync}). It also takes the sync status listeners that screens add while they
 * show (Robolectric has no system content service for them). Set for every test in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowSyncManager extends ShadowContentResolver {

    private static final List<SyncStatusObserver> statusListeners = new CopyOnWriteArrayList<>();
    /** Each pending request's extras: Robolectric keeps only the last, the system runs each request. */
    private static final java.util.Map<Status, List<android.os.Bundle>> requests = new java.util.WeakHashMap<>();

    @Implementation
    protected static void requestSync(Account account, String authority, android.os.Bundle extras) {
        ShadowContentResolver.requestSync(account, authority, extras);
        requests.computeIfAbsent(getStatus(account, authority), s -> new CopyOnWriteArrayList<>()).add(new android.os.Bundle(extras));
    }

    /** The extras of the requests still pending, oldest first; taken off the list. */
    static List<android.os.Bundle> takeRequests(Status status) {
        List<android.os.Bundle> pending = requests.remove(status);
        return pending == null ? new java.util.ArrayList<>() : pending;
    }

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        Status status = getStatus(account, authority);
        return status != null && status.syncRequests > 0;
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        statusListeners.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        statusListeners.remove(handle);
    }

    /** A new process has no listeners of the ended one ({@link Host#newProcess}). */
    static void newProcess() {
        statusListeners.clear();
    }
}
