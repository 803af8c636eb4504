/*
 * Applies a local insert, update or delete of a feeding activity, with its metrics and events, as
 * one content provider batch and then asks for a sync. The static newInsert and newUpdate builders
 * append activity and metric operations to a shared list. run picks one of them, or a soft-delete
 * update, by the operation code, adds the event inserts, and applies the whole list in one
 * applyBatch call to the feeding provider authority. The activity, operation and events travel
 * through a Parcel in a fixed order that the Parcel constructor reads back. run returns a Bundle
 * with the activity, carrying its new local id after an insert, and a status.
 */
package com.zennezo.feeding.commands;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.content.ContentProviderUtils;
import com.zennezo.content.WTEFeedingContract;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.feeding.Event;
import com.zennezo.feeding.NewBadgeManager;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;

import app.sync2.TrackerSyncAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class FeedingActivityOperationCommand extends ServiceCommand {

    /**
     * Bundle key under which run stores the resulting activity; the class name prefix keeps it
     * apart from other extras.
     */
    public static final String EXTRA_ACTIVITY =
            FeedingActivityOperationCommand.class.getName() + ".ACTIVITY";

    /**
     * All three URIs carry the caller-is-sync-adapter parameter added by ContractUtils, so every
     * write made here uses that form of the contract URIs.
     */
    public static final Uri activityUri =
            ContractUtils.addCallerIsSyncAdapterParameter(WTEFeedingContract.FeedingActivity.CONTENT_URI);
    public static final Uri metricsUri =
            ContractUtils.addCallerIsSyncAdapterParameter(WTEFeedingContract.FeedingMetrics.CONTENT_URI);
    public static final Uri eventUri =
            ContractUtils.addCallerIsSyncAdapterParameter(WTEFeedingContract.FeedingEvent.CONTENT_URI);

    @NonNull
    public final Activity activity;
    /**
     * Operation code chosen in run: 1 inserts, 2 updates, 4 marks for deletion; any other value
     * makes run throw before anything is written.
     */
    public final int operation;
    /**
     * Events stored with the activity; null means none. The array is compared and hashed by
     * content.
     */
    @Nullable
    public final Event[] events;

    public FeedingActivityOperationCommand(@NonNull Activity activity,
                                           int operation,
                                           @Nullable Event[] events) {
        this.activity = activity;
        this.operation = operation;
        this.events = events;
    }

    /**
     * Appends an insert of the activity row followed by one insert per metric row. rowIdx is the
     * activity insert's position in ops, taken before it is added, so each metric's
     * activity_local_id is filled from that operation's result when the batch runs; for an empty
     * list rowIdx is 0. The op column is 1 when not synced and 0 when synced. The ops must be
     * applied in the order they were added.
     */
    public static void newInsert(@NonNull ArrayList<ContentProviderOperation> ops,
                                 @NonNull Activity activity,
                                 boolean synced) {
        final int rowIdx = ops.size();
        ContentValues values =
                ActivityCursorHelper.toActivityContentValues(activity);
        values.put("date_modify", activity.getModifyDate());
        values.put("op", !synced ? 1 : 0);
        values.put("import_hashcode", ActivityCursorHelper.buildWeakHash(activity));
        ops.add(ContentProviderOperation.newInsert(activityUri)
                .withValues(values).build());
        ContentValues[] metricRows = ActivityCursorHelper.toMetricsContentValues(activity);
        for (ContentValues row : metricRows) {
            ops.add(ContentProviderOperation.newInsert(metricsUri)
                    .withValues(row)
                    // Mark metrics row as a child of the activity
                    .withValueBackReference("activity_local_id", rowIdx)
                    .build());
        }
    }

    /**
     * Appends an update of the activity row addressed by its local id in the URI path, a delete of
     * every metric row with that activity_local_id, and inserts of the current metric rows, so the
     * stored metrics are replaced rather than merged. The op column is 2 when not synced and 0
     * when synced. The delete must stay ahead of the inserts in the list, or it would remove the
     * new rows too.
     */
    public static void newUpdate(@NonNull ArrayList<ContentProviderOperation> ops,
                                 @NonNull Activity activity,
                                 boolean synced) {
        final String selectionArg = String.valueOf(activity.getLocalId());
        ContentValues values =
                ActivityCursorHelper.toActivityContentValues(activity);
        values.put("date_modify", activity.getModifyDate());
        values.put("op", synced ? 0 : 2);
        values.put("import_hashcode", ActivityCursorHelper.buildWeakHash(activity));
        ops.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(activityUri, selectionArg))
                .withValues(values).build());
        // Remove previous metrics rows
        ops.add(ContentProviderOperation.newDelete(metricsUri)
                .withSelection("activity_local_id=?",
                        new String[]{selectionArg}).build());
        // ... and add new
        ContentValues[] metricRows = ActivityCursorHelper.toMetricsContentValues(activity);
        for (ContentValues row : metricRows) {
            ops.add(ContentProviderOperation.newInsert(metricsUri)
                    .withValues(row).build());
        }
    }

    /**
     * Equal when operation, activity and the contents of the events arrays match; Arrays.equals
     * treats two null arrays as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeedingActivityOperationCommand loader = (FeedingActivityOperationCommand) o;
        return operation == loader.operation
                && activity.equals(loader.activity)
                && Arrays.equals(events, loader.events);
    }

    /**
     * Consistent with equals: events are hashed by content, and Arrays.hashCode gives 0 for a null
     * array.
     */
    @Override
    public int hashCode() {
        int result = ObjectsCompat.hash(activity, operation);
        return 31 * result + Arrays.hashCode(events);
    }

    /**
     * Builds the batch for the chosen operation, applies it and reports the outcome in the
     * returned Bundle. On OperationApplicationException or RemoteException the failure is logged
     * and status 500 is set, and EXTRA_ACTIVITY is not put.
     */
    @NonNull
    @Override
    public Bundle run() {
        Bundle result = new Bundle();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        Activity activity = this.activity;
        switch (operation) {
            case 1: { // insert
                newInsert(batch, activity, false);
                // batch starts empty and newInsert puts the activity insert first, so back
                // reference index 0 is that insert and each event gets the new activity id from
                // its result. Adding any operation before newInsert would shift this index.
                if (events != null) {
                    for (Event event : events) {
                        ContentValues values = Event.CursorHelper.toContentValues(event);
                        // Mark event row as a child of the activity
                        batch.add(ContentProviderOperation.newInsert(eventUri)
                                .withValues(values)
                                .withValueBackReference("activity_local_id", 0)
                                .build());
                    }
                }
                // Runs for inserts only, and before the batch is applied, so it happens whether or
                // not applyBatch later succeeds.
                NewBadgeManager.getInstance(getContext())
                        .setTrackedRecord();
            }
            break;
            case 2: { // update
                newUpdate(batch, activity, false);
                // The activity already has a local id here, so events take it directly as a column
                // value instead of a back reference.
                final Event [] events = this.events;
                if (events != null) {
                    final String localId = String.valueOf(activity.getLocalId());
                    for (Event event : events) {
                        ContentValues values = Event.CursorHelper.toContentValues(event);
                        values.put("activity_local_id", localId);
                        batch.add(ContentProviderOperation.newInsert(eventUri)
                                .withValues(values).build());
                    }
                }
            }
            break;
            case 4: { // delete
                // Deletion is an update, not a row delete: the row gets op 4 and the current time
                // as date_modify. Metric rows are left as they are.
                final long localId = activity.getLocalId();
                ContentValues values = new ContentValues(2);
                values.put("date_modify", System.currentTimeMillis());
                values.put("op", 4);
                batch.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(activityUri,
                                String.valueOf(localId)))
                        .withValues(values).build());
                if (events != null) {
                    for (Event event : events) {
                        values = Event.CursorHelper.toContentValues(event);
                        values.put("activity_local_id", localId);
                        batch.add(ContentProviderOperation.newInsert(eventUri)
                                .withValues(values).build());
                    }
                }
            }
            break;
            default: {
                throw new UnsupportedOperationException(
                        "Unsupported operation=" + operation);
            }
        }
        try {
            // Copy of the activity
            activity = this.activity.copy();
            // Each supported operation adds at least one activity operation, so the batch is not
            // empty here; the check skips the provider call and the sync request otherwise.
            if (!batch.isEmpty()) {
                ContentProviderResult[] providerResult =
                        getContext().getContentResolver().applyBatch(
                                "com.zennezo.provider.feeding", batch);
                // Update local id for new items
                if (activity.getLocalId() < 1L) {
                    Uri insertedUri = providerResult[0].uri;
                    if (insertedUri != null) {
                        long id = ContentProviderUtils.parseItemId(insertedUri);
                        if (id > 0L) {
                            activity.setLocalId(id);
                        }
                    }
                }
                // Request a sync for the last used account, if any
                Account account = getAccount();
                if (account != null) {
                    Bundle extras = new Bundle();
                    extras.putInt(TrackerSyncAdapter.syncTypeKey, 3);
                    SyncUtils.forceSync("com.zennezo.provider.feeding", account, extras);
                }
            }
            // Status 200 is set even when the batch was empty and no provider call was made.
            result.putParcelable(EXTRA_ACTIVITY, activity);
            Status.SUCCESS.setStatus(result, 200);
        } catch (OperationApplicationException | RemoteException e) {
            Log.crashlytics("FeedingActivityOperationLoader",
                    "Unable to complete " +
                            WTEFeedingContract.Operation.toReadableOperation(operation) +
                            " operation", e);
            Status.ERROR.setStatus(result, 500);
        }
        return result;
    }

    /**
     * Writes operation, activity, then events; the Parcel constructor must read them in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.operation);
        dest.writeParcelable(this.activity, flags);
        dest.writeParcelableArray(this.events, flags);
    }

    /**
     * Asks AccountManagerHelper for the last used account; a null result makes run skip the sync
     * request.
     */
    @Nullable
    public final Account getAccount() {
        return AccountManagerHelper.getInstance(getContext())
                .getLastAccount();
    }

    /**
     * Reads fields in the order writeToParcel wrote them. readParcelableArray yields a
     * Parcelable[], so its elements are copied into a new Event[] to match the field type; a null
     * array stays null.
     */
    public FeedingActivityOperationCommand(Parcel in) {
        this.operation = in.readInt();
        this.activity = in.readParcelable(Activity.class.getClassLoader());
        Parcelable[] events =
                in.readParcelableArray(Event.class.getClassLoader());
        this.events = events != null ?
                Arrays.copyOfRange(events, 0, events.length, Event[].class) : null;
    }

    /**
     * Rebuilds commands through the Parcel constructor, as Parcelable requires.
     */
    public static final Parcelable.Creator<FeedingActivityOperationCommand> CREATOR =
            new Parcelable.Creator<FeedingActivityOperationCommand>() {
        public FeedingActivityOperationCommand createFromParcel(Parcel source) {
            return new FeedingActivityOperationCommand(source);
        }

        public FeedingActivityOperationCommand[] newArray(int size) {
            return new FeedingActivityOperationCommand[size];
        }
    };
}
