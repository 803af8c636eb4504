/*
 * Adds child sync extras to the result bundle through WteSyncAdapter, using the account and
 * pending-notify flag held by the base callbacks and the child passed in as the listener. When
 * notifyPending is set, it also asks the tracking manager's tracker to flush new account data for
 * the child's local id and server uid. This step is skipped if no tracker is available.
 */
package app.sync2;

import android.content.Context;
import android.os.Bundle;

import app.account.AccountProfile;
import app.ads2.Child;
import app.tracking4.EventTracker;
import app.tracking4.TrackingManager;
import com.zennezo.ui.fragment.BaseLoaderCallbacks;

/**
 * A wrapper around child fragment's result that add sync-related extras to the result's bundle.
 */
public final class FragmentResultWrapper extends BaseLoaderCallbacks {

    public final Context context;

    public final boolean notifyPending;

    public FragmentResultWrapper(Context context, AccountProfile account, boolean pendingNotify,
            Child child, boolean notifyPending) {
        super(account, pendingNotify, child);
        this.context = context;
        this.notifyPending = notifyPending;
    }

    @Override
    public final void initLoader(ContextRequest loader, Bundle result) {
        // The listener is the child given to the constructor, so this cast holds for objects built
        // here.
        final Child child = (Child)listener;
        WteSyncAdapter.addChildSyncExtras(result, (AccountProfile) fragment, pendingNotify, child);
        if (notifyPending) {
            EventTracker tracker = TrackingManager.getInstance(context).tracker;
            if (tracker != null) {
                tracker.flushNewAccountData(child.localId, child.serverUid);
            }
        }
    }

}
