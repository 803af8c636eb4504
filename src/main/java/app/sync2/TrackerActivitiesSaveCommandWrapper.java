/*
 * After a successful save of tracker activities to the server, it records the save time and the
 * returned server version in the "feeding_sync" preferences. It then reconciles the local rows of
 * the records that were sent. Rows found by server id are deleted when their local state is 4.
 * When the state is any other non-zero value, their op column is reset to 0, but only if the row's
 * modification time still equals the one that was sent. All operations run as one content provider
 * batch, and a failed batch's result is merged into the returned response. Non-success responses
 * are returned untouched.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import app.account.AccountProfile;
import app.activity.Activity2;
import app.bridge.status.ResultStatus;
import app.breastfeeding.Event;
import app.feeding.json.TrackerActivitiesCommand2;
import app.util2.AppUtils;
import com.zennezo.content.commands.AuthorRecord;
import com.zennezo.content.commands.ContentProviderOperationsCommand;

import java.util.ArrayList;
import java.util.Map;

/**
 * A wrapper around the save tracker activities command that cleans up the local state (delete/update)
 * of the activities affected by the command.
 */
public final class TrackerActivitiesSaveCommandWrapper extends ContextRequest {
    public final Context context;

    public final ContentResolver resolver;

    public final long userId;

    public final long trackerId;

    /**
     * The records sent to the server; their server ids select the local rows to clean up.
     */
    public final Activity2[] records;

    /**
     * Used here only to size the operation list.
     */
    public final Event[][] details;

    public final int type;

    public TrackerActivitiesSaveCommandWrapper(int type, Context context, ContentResolver resolver,
            AccountProfile account, long childId, String childUid, long userId,
            String partnerUid, String tag, long trackerId, Activity2[] records, Event[][] details) {
        super(newCommand(type, account, childId, childUid, partnerUid, tag, records, details), null);
        this.type = type;

        this.context = context;
        this.resolver = resolver;

        this.records = records;
        this.details = details;

        this.userId = userId;
        this.trackerId = trackerId;
    }

    private static TrackerActivitiesCommand2 newCommand(int type, AccountProfile account,
            long childId, String childUid, String partnerUid, String tag,
            Activity2[] records, Event[][] details) {
        return new TrackerActivitiesCommand2(account.account, type, childId, childUid, partnerUid, tag,
                records, details);
    }

    @Override
    public final Bundle processResult(Bundle response) {
        ResultStatus rs = ResultStatus.fromBundle(response);
        if (rs == ResultStatus.SUCCESS) {
            final Context context = this.context;
            final SharedPreferences sp = context.getSharedPreferences(
                    "feeding_sync", Context.MODE_PRIVATE);
            // 1. Store the current time under the last started key.
            final long lastTrackerStartTime = System.currentTimeMillis();
            final long userId = this.userId;
            final long trackerId = this.trackerId;
            final String lastTrackerStartTimeKey = AppUtils.lastPositionKey(userId, trackerId);
            // Same key that GetTrackerActivitiesCommandWrapper reads, so a later fetch that
            // returns an older version than this one gets delayed.
            final String lastSeenServerVersionKey = "ufe_scv_" + AppUtils.buildKeySuffix(userId, trackerId);
            // 2. Store the server version returned with the response.
            final long serverVersion = response.getLong("FeedingBaseCommand.SYNC_CONTENT_VERSION",
                    Long.MIN_VALUE);

            // Preferences are written before the database cleanup, so they keep the new values
            // even if the batch below fails.
            sp.edit()
                    .putLong(lastTrackerStartTimeKey, lastTrackerStartTime)
                    .putLong(lastSeenServerVersionKey, serverVersion)
                    .commit();
            // 3. Delete the local rows of deleted activities
            // 4. Clear state for other updated/inserted activities
            final Activity2[] records = this.records;
            final Event[][] details = this.details;
            // Capacity is the records plus every event row. For example, 3 records with 2 and 1
            // events give 6, though at most one operation per record is added.
            int upsertNum = records.length;
            for (Event[] detail : details) {
                upsertNum += detail.length;
            }
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>(upsertNum);
            final ContentResolver resolver = this.resolver;
            final int type = this.type;
            Map<String, AuthorRecord> mappings = TrackerSyncAdapter.mapActivitiesByUid(resolver, type, records);
            for (Activity2 record : records) {
                // remove is used so that a duplicate server id in records finds no mapping the
                // second time and is skipped.
                AuthorRecord localDatum = mappings.remove(record.serverId);
                if (localDatum == null) {
                    // no local record, nothing to clean up
                } else if (localDatum.state == 4) {
                    operations.add(ContentProviderOperation.newDelete(
                        Uri.withAppendedPath(TrackerSyncAdapter.trackerActivityUris[type], String.valueOf(localDatum.userId)))
                        .build());
                } else if (localDatum.state != 0) {
                    // The selection uses the sent record's id and updatedAt, so a row modified
                    // locally after the send keeps its pending op and is sent again. Rows in state
                    // 0 need no change.
                    operations.add(ContentProviderOperation.newUpdate(TrackerSyncAdapter.trackerActivityUris[type])
                        .withSelection("_id=? AND date_modify=?",
                                new String[]{String.valueOf(record.id), String.valueOf(record.updatedAt)})
                        .withValue("op", 0)
                        .build());
                }
            }
            if (!operations.isEmpty()) {
                ContentProviderOperationsCommand cpoCommand =
                    new ContentProviderOperationsCommand("com.zennezo.provider.feeding", operations);
                cpoCommand.logTag = tag;
                Bundle cpoResultBundle = cpoCommand.execute(context, null);
                // A failed batch's status replaces the success in the response, while the
                // preference values stay written.
                if (ResultStatus.fromBundle(cpoResultBundle) != ResultStatus.SUCCESS) {
                    response.putAll(cpoResultBundle);
                }
            }
        }
        return response;
    }
}
