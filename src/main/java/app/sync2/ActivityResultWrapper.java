package app.sync2;

import android.os.Bundle;
import android.os.Parcelable;

import app.account.AccountProfile;
import app.ads2.MemoryRecord;
import com.zennezo.ui.fragment.BaseLoaderCallbacks;

/**
 * A wrapper around memory record fragment's result that add sync-related extras to the result's bundle.
 * Expects a MemoryRecord as the listener.
 */
public final class ActivityResultWrapper extends BaseLoaderCallbacks {

    public ActivityResultWrapper(AccountProfile account, boolean pendingNotify, Parcelable listener) {
        super(account, pendingNotify, listener);
    }

    @Override
    public final void initLoader(ContextRequest loader, Bundle result) {
        // The base listener must be a MemoryRecord and the base fragment an AccountProfile, or the
        // casts throw. A null listener passes a null entry on.
        final MemoryRecord entry = (MemoryRecord) listener;
        WteSyncAdapter.addMemoryRecordSyncExtras(result, (AccountProfile) fragment, pendingNotify, entry);
    }

}
