/*
 * Handles the response of a paged fetch of tracker activities. On success it compares the server
 * content version in the response with the last one stored in the "feeding_sync" preferences. If
 * the stored version is newer, it asks the sync to be delayed or rerun instead of saving anything.
 * Otherwise it merges the received upserts and deletions into the local table for the given type
 * as one batch of content provider operations, matching rows by server id. In mode 1 it then
 * stores the plan time and the server version, so the next call can detect a server that is
 * behind.
 */
package app.sync2;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;

import app.account.AccountProfile;
import app.activity.Activity2;
import app.bridge.status.ResultStatus;
import app.feed.model.AccountSettings;
import app.feeding.json.TrackerActivitiesCommand;
import feeding.sync.ActivityBatchCommand;
import app.log.CrashLog;
import app.util2.AppUtils;
import com.zennezo.content.commands.AuthorRecord;
import com.zennezo.content.commands.ContentProviderOperationsCommand;
import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A wrapper around the get tracker activities command which stores the received activities in the DB
 * in case of success.
 */
public final class GetTrackerActivitiesCommandWrapper extends ContextRequest {
    public final long userId;

    /**
     * Base time for the two-minute backoff in processResult; a value of Long.MIN_VALUE disables
     * the backoff.
     */
    public final long lastSyncTime;

    /**
     * Combined with userId to build the preference keys.
     */
    public final long trackerId;

    public final int mode;

    public final Context context;

    public final ContentResolver resolver;

    public final boolean fullSyncRequested;

    public final SyncResult syncResult;

    /**
     * Chooses between the hashed plan-history key and the "ufe_lstpl_" prefixed key, and is also
     * passed to the command.
     */
    public final boolean useHashKey;

    public final int type;

    public GetTrackerActivitiesCommandWrapper(Context context, ContentResolver resolver, int type,
            AccountProfile account, long childId, long childDate, long partnerId, String partnerUid,
            AccountSettings settings, String childUid, String tag, long lastSyncTime,
            SyncResult syncResult, long clientVersion, boolean fullSyncRequested,
            int mode, boolean useHashKey) {
        super(newCommand(account, type, childId, childDate, partnerId, partnerUid, settings, childUid,
                tag, lastSyncTime, useHashKey, mode), null);
        this.type = type;

        this.context = context;
        this.resolver = resolver;

        this.userId = settings.userId;
        // trackerId is filled from the lastSyncTime argument, and the lastSyncTime field from
        // clientVersion two lines below.
        this.trackerId = lastSyncTime;
        this.syncResult = syncResult;
        this.lastSyncTime = clientVersion;
        this.fullSyncRequested = fullSyncRequested;
        this.mode = mode;
        this.useHashKey = useHashKey;
    }

    private static TrackerActivitiesCommand newCommand(AccountProfile account, int type,
            long childId, long childDate, long pregnancyId, String pregnancyUid, AccountSettings settings,
            String childUid, String tag, long lastSyncTime, boolean useHashKey, int mode) {
        TrackerActivitiesCommand command = new TrackerActivitiesCommand(account.account, type, childId, childDate,
                pregnancyId, pregnancyUid, settings.userId, childUid, tag,
                lastSyncTime, useHashKey);
        // The mode doubles as the page number, and each request asks for at most 200 activities.
        command.pageNumber = mode;
        command.pageSize = 200;

        return command;
    }

    @Override
    public final Bundle processResult(Bundle response) {
        final int type = this.type;
        ResultStatus rs = ResultStatus.fromBundle(response);
        if (rs == ResultStatus.SUCCESS) {
            final long userId = this.userId;
            final long trackerId = this.trackerId;
            // Get the last server version we have seen
            final String lastSeenServerVersionKey = "ufe_scv_" + AppUtils.buildKeySuffix(userId, trackerId);
            final Context context = this.context;
            final SharedPreferences sp = context.getSharedPreferences(
                    "feeding_sync", Context.MODE_PRIVATE);
            // Long.MIN_VALUE here means no version has been stored yet, which skips the staleness
            // check.
            final long lastSeenServerVersion = sp.getLong(lastSeenServerVersionKey,
                    Long.MIN_VALUE);
            // Get the current server version
            final long serverVersion = response.getLong("FeedingBaseCommand.SYNC_CONTENT_VERSION",
                    Long.MIN_VALUE);

            // The server is treated as behind only when a stored version exists and is larger. For
            // example, a stored 120 and a returned 100 take this branch. A response without a
            // version yields Long.MIN_VALUE and takes it for any stored value.
            if (lastSeenServerVersion != Long.MIN_VALUE && lastSeenServerVersion > serverVersion) {
                long now = System.currentTimeMillis();
                long timeSinceLastSync = lastSyncTime;
                // With no base time, nothing is flagged or saved, and the response falls through
                // to the final return unchanged.
                if (timeSinceLastSync != Long.MIN_VALUE) {
                    // Example: a base time of 1,000,000 ms and now = 1,050,000 give a next
                    // possible time of 1,120,000 and a delay of min(120000, 70000) = 70000. That
                    // yields delayUntil = 1,120,000 / 1000 = 1120 seconds.
                    long nextPossibleSyncTime = timeSinceLastSync + 120000L;
                    if (nextPossibleSyncTime > now) {
                        long delay = Math.min(
                                120000L,
                                nextPossibleSyncTime - now);
                        long nextSyncTime = now + delay;
                        Date nextSyncDate = new Date(nextSyncTime);
                        nextSyncDate.toString();
                        // delayUntil is in seconds, and the extra I/O exception marks the sync as
                        // a soft error so the framework retries it.
                        syncResult.delayUntil = nextSyncTime / 1000;
                        syncResult.stats.numIoExceptions++;
                    } else if (fullSyncRequested) {
                        syncResult.fullSyncRequested = fullSyncRequested;
                    }
                    // Flag in the response that the sync has to be re-scheduled.
                    response.putBoolean("SaveTrackerActivitiesCommandWrapper.SYNC_DELAY_REQUESTED", true);
                    return response;
                }
            } else {
                try {
                    List<Activity2> upserts = CommonUtils.getParcelableArrayListCompat(response,
                            TrackerActivitiesCommand.ITEMS_KEY, Activity2.class);
                    List<Activity2> deletes = CommonUtils.getParcelableArrayListCompat(response,
                            TrackerActivitiesCommand.DELETED_ITEMS_KEY, Activity2.class);
                    // When both lists are empty, the database is not touched, but mode 1 still
                    // stores the versions below.
                    if (!upserts.isEmpty() || !deletes.isEmpty()) {
                        // Upserts and deletions are merged so that one lookup finds the local rows
                        // for every server id.
                        Activity2[] localActivities = new Activity2[upserts.size() + deletes.size()];
                        int activityIdx = 0;
                        for (Activity2 upsert : upserts) {
                            localActivities[activityIdx++] = upsert;
                        }
                        for (Activity2 delete : deletes) {
                            localActivities[activityIdx++] = delete;
                        }
                        Map<String, AuthorRecord> localDataMap = TrackerSyncAdapter.mapActivitiesByUid(
                                resolver, type, localActivities);
                        ArrayList<ContentProviderOperation> operations =
                                new ArrayList<>(localActivities.length);
                        for (Activity2 upsert : upserts) {
                            AuthorRecord localDatum = localDataMap.get(upsert.serverId);
                            // No local row for the server id means the activity is new and is
                            // inserted.
                            if (localDatum == null) {
                                ActivityBatchCommand.addInsertOperations(type, operations, upsert, true);
                            } else {
                                String tag = localDatum.guid;
                                // An existing row is updated only when its stored key differs from
                                // the upsert's activity key. The update reuses the local row id,
                                // so unchanged rows produce no operation.
                                if (!tag.equals(ActivityCursorHelper.activityKey(upsert))) {
                                    upsert.id = localDatum.userId;
                                    ActivityBatchCommand.addUpdateOperations(type, operations, upsert, true);
                                }
                            }
                        }
                        for (Activity2 delete : deletes) {
                            AuthorRecord localDatum = localDataMap.remove(delete.serverId);
                            // Deletions with no matching local row are ignored.
                            if (localDatum != null) {
                                Uri uri = Uri.withAppendedPath(
                                        TrackerSyncAdapter.trackerActivityUris[type], String.valueOf(localDatum.userId));
                                operations.add(ContentProviderOperation.newDelete(uri).build());
                            }
                        }
                        if (!operations.isEmpty()) {
                            ContentProviderOperationsCommand cpoCommand =
                                    new ContentProviderOperationsCommand("com.zennezo.provider.feeding", operations);
                            cpoCommand.logTag = tag;
                            // The batch runs synchronously. On failure, its result bundle replaces
                            // the status in the response, and the versions are not stored, so the
                            // same page is fetched again later.
                            Bundle cpoResultBundle = cpoCommand.execute(context, null);
                            if (ResultStatus.fromBundle(cpoResultBundle) != ResultStatus.SUCCESS) {
                                response.putAll(cpoResultBundle);
                                return response;
                            }
                        }
                    }
                    // In paging mode 1 store the last planned version and the server version
                    if (mode == 1) {
                        // A response without a sync time stores Long.MIN_VALUE as the plan
                        // version.
                        long lastPlannedVersion = response.getLong(TrackerActivitiesCommand.SYNC_TIME_KEY,
                                Long.MIN_VALUE);
                        final String lastPlannedVersionKey;
                        if (useHashKey) {
                            lastPlannedVersionKey = AppUtils.planHistoryKey(userId, trackerId);
                        } else {
                            lastPlannedVersionKey = "ufe_lstpl_" + AppUtils.buildKeySuffix(userId, trackerId);
                        }
                        // commit writes both values synchronously before the response is returned.
                        sp.edit()
                            .putLong(lastPlannedVersionKey, lastPlannedVersion)
                            .putLong(lastSeenServerVersionKey, serverVersion)
                            .commit();
                    }
                } catch (Exception ex) {
                    // Any exception while reading or applying the lists turns the response into an
                    // ERROR with code 500.
                    ResultStatus.ERROR.writeToBundle(500, response);
                    CrashLog.logErrorWithCause(tag, "Unable to process GetTrackerActivitiesCommand response", ex);
                }
            }
        }
        return response;
    }
}
