/*
 * Turns one feeding activity plus optional events into a single content provider batch that
 * inserts the activity, updates it or marks it deleted. It applies that batch and then requests a
 * sync for the saved account. The kind value picks entry 0 or 1 of each URI array, so parent,
 * child and event rows all go to the same pair of tables. The Parcel constructor and writeToParcel
 * must keep the same field order. buildResult returns a Bundle holding the activity, with any
 * newly assigned id, and a status code.
 */
package feeding.sync;

import app.activity.Activity2;
import app.account.AccountHelper;
import app.account.AccountStore;
import app.breastfeeding.Event;
import app.bridge.status.ResultStatus;
import app.community.JobSchedulingCommand;
import app.log.CrashLog;
import app.sync.SyncSettings;
import app.sync2.FeedingActivityContract;
import app.sync2.FeedingEventsContract;
import app.sync2.FeedingMetricsContract;
import app.sync2.JournalActivity;
import app.sync2.JournalEvents;
import app.sync2.JournalMetrics;
import app.sync2.ProviderUtils;
import app.sync2.TrackerSyncAdapter;
import app.util2.AppUtils;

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

import com.zennezo.feeding.ActivityCursorHelper;
import app.breastfeeding.Event.CursorHelper;
import com.zennezo.ui.ParcelableCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public final class ActivityBatchCommand extends JobSchedulingCommand {
    /**
     * Bundle key for the activity copy placed in the result on success; the error path leaves it
     * unset.
     */
    public static final String ACTIVITY_KEY = ActivityBatchCommand.class.getName() + ".ACTIVITY";

    /**
     * Each URI array has two entries indexed by mKind, so a kind other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException while operations are built.
     */
    public static final Uri[] ACTIVITY_URIS = new Uri[] {
            AppUtils.appendCissParam(FeedingActivityContract.contentUri),
            AppUtils.appendCissParam(JournalActivity.CONTENT_URI)
    };

    public static final Uri[] ACTIVITY_CHILD_URIS = new Uri[] {
            AppUtils.appendCissParam(FeedingMetricsContract.contentUri),
            AppUtils.appendCissParam(JournalMetrics.CONTENT_URI)
    };

    public static final Uri[] EVENT_URIS = new Uri[] {
        AppUtils.appendCissParam(FeedingEventsContract.contentUri),
        AppUtils.appendCissParam(JournalEvents.CONTENT_URI)
    };

    public final int mKind;
    /**
     * Accepted values are 1, 2 and 4; any other value makes buildResult throw
     * UnsupportedOperationException before anything is written.
     */
    public final int mOperation;
    public final Activity2 mActivity;
    /**
     * May be null, in which case only the activity and its child rows are written.
     */
    public final Event[] mEvents;

    public ActivityBatchCommand(
            int kind,
            Activity2 activity,
            int operation,
            Event[] events) {
        mKind = kind;
        mActivity = activity;
        mOperation = operation;
        mEvents = events;
    }

    public ActivityBatchCommand(Parcel source) {
        mKind = source.readInt();
        mOperation = source.readInt();
        mActivity = ParcelWebUriUtils.readNullableParcelable(source, Activity2.class.getClassLoader(), Activity2.class);
        Parcelable[] events = ParcelWebUriUtils.readParcelableArray(source, Event.class.getClassLoader(), Event.class);
        // readParcelableArray yields a Parcelable array, and copyOfRange with Event[].class turns
        // it into a correctly typed array; a null array stays null.
        mEvents = events != null ? Arrays.copyOfRange(events, 0, events.length, Event[].class) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Events are compared element by element with Arrays.equals, which matches the
        // Arrays.hashCode used in hashCode.
        if (o == null || ActivityBatchCommand.class != o.getClass()) return false;
        ActivityBatchCommand that = (ActivityBatchCommand)o;
        return mKind == that.mKind &&
                mOperation == that.mOperation &&
                mActivity.equals(that.mActivity) &&
                Arrays.equals(mEvents, that.mEvents);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hash(mActivity, Integer.valueOf(mKind), Integer.valueOf(mOperation)) +
                Arrays.hashCode(mEvents);
    }

    @Override
    public Bundle buildResult() {
        Bundle result = new Bundle();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Prepare operations ahead
        Uri[] eventUris = EVENT_URIS;
        Event[] events = mEvents;
        int index = mKind;
        Activity2 activity = mActivity;
        switch (mOperation) {
            case 1: { // insert
                // The list is empty here, so the parent insert lands at position 0, which is why
                // each event back-references result 0 for activity_local_id. For example, a new
                // row id 57 from that insert becomes every event's activity_local_id.
                addInsertOperations(index, operations, activity, false);
                if (events != null) {
                    for (Event event : events) {
                        ContentValues cv = CursorHelper.toContentValues(event);
                        operations.add(ContentProviderOperation
                                .newInsert(eventUris[index])
                                .withValues(cv)
                                .withValueBackReference("activity_local_id", 0)
                                .build());
                    }
                }
                break;
            }
            case 2: { // update
                addUpdateOperations(index, operations, activity, false);
                if (events != null) {
                    // The parent row already exists, so events take its current id directly
                    // instead of using a back reference.
                    String parentId = String.valueOf(activity.id);
                    for (Event event : events) {
                        ContentValues cv = CursorHelper.toContentValues(event);
                        // re-assign activity_local_id
                        cv.put("activity_local_id", parentId);
                        operations.add(ContentProviderOperation
                                .newInsert(eventUris[index])
                                .withValues(cv)
                                .build());
                    }
                }
                break;
            }
            case 4: { // delete
                // The activity row is not deleted. It is updated with op 4 and the current time,
                // and the events are still inserted pointing at it.
                long activityId = activity.id;
                ContentValues cv = new ContentValues(2);
                cv.put("date_modify", System.currentTimeMillis());
                cv.put("op", 4);
                operations.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(ACTIVITY_URIS[index], String.valueOf(activityId)))
                        .withValues(cv)
                        .build());

                if (events != null) {
                    for (Event event : events) {
                        cv = CursorHelper.toContentValues(event);
                        cv.put("activity_local_id", Long.valueOf(activityId));
                        operations.add(ContentProviderOperation
                                .newInsert(eventUris[index])
                                .withValues(cv)
                                .build());
                    }
                }
                break;
            }
            default:
                // Unchecked and outside the try below, so it reaches the caller before any batch
                // is applied.
                throw new UnsupportedOperationException("Unsupported operation=" + mOperation);
        }

        try {
            // Save the activity
            activity = mActivity.copy();
            if (!operations.isEmpty()) {
                // Apply all operations
                ContentProviderResult[] results = context.getContentResolver().applyBatch(
                        "com.zennezo.provider.feeding",
                        operations);
                // update activity's local id if this is insert operation and
                // the activity's id is not set yet
                if (activity.id < 1) {
                    // Result 0 belongs to the parent operation. For an insert its URI carries the
                    // new row id, while an update result may have no URI, hence the null check.
                    Uri uri = results[0].uri;
                    if (uri != null) {
                        long id = Long.parseLong(ProviderUtils.getIdFromUri(uri));
                        // Only a positive parsed id is kept. For example, 57 sets the copy's id to
                        // 57, while 0 leaves it as it was.
                        if (id > 0) {
                            activity.id = id;
                        }
                    }
                }

                // sync back recent changes
                AccountStore accountHelper = AccountHelper.getInstance(context);
                // With no saved account the batch still counts as a success, but no sync is
                // requested.
                Account account = accountHelper.loadSavedAccount();
                if (account != null) {
                    Bundle extras = new Bundle();
                    // The sync type is 3 for kind 0 and 12 for any other kind.
                    extras.putInt(TrackerSyncAdapter.syncTypeKey,
                            index == 0 ? 3 : 12);
                    SyncSettings.requestSync("com.zennezo.provider.feeding", account, extras);
                }
            }
            result.putParcelable(ACTIVITY_KEY, activity);
            // Status 200 is written whether or not a sync was requested.
            ResultStatus.SUCCESS.writeToBundle(200, result);
        } catch (OperationApplicationException | RemoteException e) {
            CrashLog.logErrorWithCause("TrackerActivityOperationCommand", "Unable to complete " + ProviderUtils.describeChangeType(mOperation) + " operation", e);
            ResultStatus.ERROR.writeToBundle(500, result);
        }
        return result;
    }

    /**
     * Appends the parent insert and one insert per child row. backReference is the list size
     * before the parent is added, which is the parent's own position, so children resolve
     * activity_local_id from its result even when the list already holds earlier operations. With
     * 3 operations already queued, the parent sits at index 3 and every child references 3. queue
     * sets op to 0 instead of 1; this code passes false.
     */
    public static void addInsertOperations(int index,
                                           ArrayList<ContentProviderOperation> operations,
                                           Activity2 activity,
                                           boolean queue) {
        int backReference = operations.size();

        // Set up parent activity
        ContentValues cv = ActivityCursorHelper.toContentValues(activity);
        // Set some extra values
        cv.put("date_modify", activity.updatedAt);
        // Set up right operation to apply
        cv.put("op", queue ? 0 : 1);
        // calculate unique hashcode
        cv.put("import_hashcode", ActivityCursorHelper.activityKey(activity));
        operations.add(ContentProviderOperation
                .newInsert(ACTIVITY_URIS[index])
                .withValues(cv)
                .build());

        // Child activities
        for (ContentValues c : ActivityCursorHelper.toContentValuesArray(activity)) {
            operations.add(ContentProviderOperation
                    .newInsert(ACTIVITY_CHILD_URIS[index])
                    .withValues(c)
                    .withValueBackReference("activity_local_id", backReference)
                    .build());
        }
    }

    /**
     * Updates the parent row addressed by its id, deletes every child row whose activity_local_id
     * matches, then inserts the current children. The delete must come before the inserts,
     * otherwise fresh child rows carrying that id would be removed too. queue sets op to 0 instead
     * of 2.
     */
    public static void addUpdateOperations(int index,
                                           ArrayList<ContentProviderOperation> operations,
                                           Activity2 activity,
                                           boolean queue) {
        String activityId = String.valueOf(activity.id);
        ContentValues cv = ActivityCursorHelper.toContentValues(activity);
        // Set some extra values
        cv.put("date_modify", activity.updatedAt);
        // Set up right operation to apply
        cv.put("op", queue ? 0 : 2);
        // calculate unique hashcode
        cv.put("import_hashcode", ActivityCursorHelper.activityKey(activity));
        Uri parent = Uri.withAppendedPath(ACTIVITY_URIS[index], activityId);
        operations.add(ContentProviderOperation
                .newUpdate(parent)
                .withValues(cv)
                .build());

        // Child activities
        Uri child = ACTIVITY_CHILD_URIS[index];
        operations.add(ContentProviderOperation
                .newDelete(child)
                .withSelection("activity_local_id=?", new String[] { activityId })
                .build());
        for (ContentValues c : ActivityCursorHelper.toContentValuesArray(activity)) {
            operations.add(ContentProviderOperation
                    .newInsert(child)
                    .withValues(c)
                    .build());
        }
    }

    /**
     * The write order must match the Parcel constructor: kind, operation, activity, events, with
     * both nullable values going through the nullable helpers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mKind);
        dest.writeInt(mOperation);
        ParcelWebUriUtils.writeNullableParcelable(dest, mActivity, flags);
        ParcelWebUriUtils.writeNullableParcelableArray(dest, mEvents, flags);
    }
    /**
     * Android looks up this static CREATOR field when unparcelling a Parcelable.
     */
    public static final Parcelable.Creator<ActivityBatchCommand> CREATOR = new ParcelableCreator(13);
}
