/*
 * Syncs feeding and journal tracker activities between local content providers and the server for
 * one account. onPerformSync takes a static lock, broadcasts a start report, and checks the
 * account settings and stored consent. It then runs up to four steps chosen by bits of a sync-type
 * extra: push feeding, pull feeding, push journal, pull journal. Cleanup delete commands follow,
 * and a final report carries the first error. Pushes split local changes into 200-item commands,
 * and pulls page through server results 200 at a time. Pull progress is kept in the "feeding_sync"
 * preferences, so an interrupted pull resumes on a later sync.
 */
package app.sync2;

import androidx.core.content.ContentResolverCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zennezo.content.commands.AuthorRecord;
import com.zennezo.content.commands.DeleteUriCommand;
import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.restorerecords.ChildCursorHelper;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.activity.Activity2;
import app.ads2.Child;
import app.breastfeeding.Event;
import app.consent.util.IntentActions;
import app.consent.util.SyncExtras;
import app.consent4.ConsentStore;
import app.cursor.CursorMapper;
import app.feed.model.AccountSettings;
import app.feeding.json.TrackerActivitiesCommand;
import app.log.CrashLog;
import app.util2.AppUtils;
import consent.webview.BootstrapHelper;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Sync adapter whose per-instance state is only the cancel flag, the log tag and the broadcaster.
 * Everything else shared between instances is static and is touched while syncLock is held.
 */
public final class TrackerSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Counts constructed adapters so that each instance gets a distinct log tag, for example
     * "TrackerSyncAdapter0" and then "TrackerSyncAdapter1".
     */
    public static final AtomicInteger instanceCounter = new AtomicInteger(0);

    /**
     * Static, so syncs run one at a time across every adapter instance in the process. It also
     * guards fullSyncStreak.
     */
    public static final ReentrantLock syncLock = new ReentrantLock();
    /**
     * Indexed by sync type: 0 is feeding and 1 is journal. mapActivitiesByUid picks its query URI
     * by that index.
     */
    public static final Uri[] trackerActivityUris = new Uri[] {
            AppUtils.appendCissParam(FeedingActivityContract.contentUri),
            AppUtils.appendCissParam(JournalActivity.CONTENT_URI)
    };
    /**
     * Synced-row URIs for feeding events and journal events. addCleanupCommands builds one delete
     * command per entry at the end of every consented sync.
     */
    public static final Uri[] deleteUris = new Uri[] {
            AppUtils.appendCissParam(FeedingEventsContract.syncedContentUri),
            AppUtils.appendCissParam(JournalEvents.CONTENT_SYNCED_URI)
    };

    /**
     * Bundle key for the sync-type bit mask. It evaluates to "TrackerSyncAdapter.SYNC_TYPE".
     */
    public static final String syncTypeKey = "TrackerSyncAdapter".concat(".SYNC_TYPE");

    /**
     * Set by onSyncCanceled and checked before each command runs. The finally block of
     * onPerformSync clears it so the next sync does not start cancelled.
     */
    public final AtomicBoolean canceled = new AtomicBoolean(false);
    public final String logTag = "TrackerSyncAdapter".concat(String.valueOf(instanceCounter.getAndIncrement()));
    public final LocalBroadcastManager localBroadcaster;

    /**
     * Number of back-to-back syncs whose SyncResult requested a full sync. Pulls are flagged as
     * full while it is below 3, and any sync that does not request one resets it to 0.
     */
    public static int fullSyncStreak;

    /**
     * The true argument asks the framework to auto-initialize the adapter. The local broadcaster
     * sends the start and end sync reports.
     */
    public TrackerSyncAdapter(Context context) {
        super(context, true);
        localBroadcaster = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Appends one delete command per deleteUris entry, tagged "DeleteCommand0", "DeleteCommand1"
     * and so on. Each command has a null second constructor argument.
     */
    public static void addCleanupCommands(LinkedList<ContextRequest> commandList) {
        for (int i = 0; i < deleteUris.length; i++) {
            Uri uri = deleteUris[i];
            ContextRequest command = new ContextRequest(new DeleteUriCommand(uri), null);
            command.tag = "DeleteCommand" + i;
            commandList.add(command);
        }
    }

    /**
     * Builds a map from server activity uid to an AuthorRecord holding the local row id, uid,
     * import hash and op. Only uids that appear in actualActivities are included. It returns an
     * empty map when the provider gives no cursor.
     */
    public static Map<String, AuthorRecord> mapActivitiesByUid(
            ContentResolver resolver,
            int syncType,
            Activity2[] actualActivities) {
        // syncType must be 0 or 1 because it indexes the two-entry URI array. Any other value
        // throws ArrayIndexOutOfBoundsException.
        Uri uri = trackerActivityUris[syncType];
        String[] projection = new String[] {"_id", "activity_uid", "import_hashcode", "op"};
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return Collections.emptyMap();
        }
        // A hash set makes each row's membership test constant time, rather than scanning the
        // array once per cursor row.
        HashSet<String> uidSet = new HashSet<>();
        for (Activity2 activity : actualActivities) {
            uidSet.add(activity.serverId);
        }
        HashMap<String, AuthorRecord> existingActivities = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                String uid = cursor.getString(1);
                if (uidSet.contains(uid)) {
                    String updatedOn = cursor.getString(2);
                    // A null import_hashcode is stored as an empty string, so the record's third
                    // field is never null.
                    if (updatedOn == null) {
                        updatedOn = "";
                    }
                    int op = cursor.getInt(3);
                    AuthorRecord record = new AuthorRecord(
                            cursor.getLong(0),
                            uid,
                            updatedOn,
                            op
                    );
                    // If the provider returns the same uid twice, the later row replaces the
                    // earlier one.
                    existingActivities.put(uid, record);
                }
            }
        } finally {
            cursor.close();
        }
        return existingActivities;
    }

    /**
     * Runs a query and turns each row into an object. The mapper is built by reflection from a
     * class with a public constructor taking a Cursor, and the result array has the element type
     * classToken. Callers cast the result to that type's array, such as Child[].
     */
    public final Object[] queryCursorObjects(
            ContentResolver r,
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            Class<?> classToken,
            Class<?> cursorHelperTypeToken) {
        Cursor c = ContentResolverCompat.query(
                r, uri, projection, selection, selectionArgs, sortOrder, null
        );
        if (c != null) {
            try {
                // A reflection failure is caught below: the error is logged, the cursor is closed
                // and an empty array is returned. Query errors are not caught.
                CursorMapper<?> cursorHelper =
                        (CursorMapper<?>) cursorHelperTypeToken.getConstructor(Cursor.class).newInstance(c);
                int count = c.getCount();
                // The array is sized to the row count before mapping, so rows the mapper rejects
                // leave unused slots at the end.
                Object[] result = (Object[]) Array.newInstance(classToken, count);
                int index = 0;
                while (c.moveToNext()) {
                    Object item = cursorHelper.map(c);
                    // A row that maps to null is skipped, and index counts only accepted items.
                    if (item != null) {
                        result[index++] = item;
                    }
                }
                // Trims the unused tail. Example: with 5 rows of which 2 map to null, index ends
                // at 3 and a 3-element array is returned.
                if (index != count) {
                    result = Arrays.copyOf(result, index);
                }
                return result;
            } catch (InstantiationException | InvocationTargetException |
                     NoSuchMethodException | IllegalAccessException e) {
                CrashLog.logError(logTag,
                        "Unable to create cursor helper from class: " + cursorHelperTypeToken);
            } finally {
                c.close();
            }
        }
        // Reached when the cursor is null or the mapper could not be built, so callers always get
        // a non-null array.
        return (Object[]) Array.newInstance(classToken, 0);
    }

    /**
     * Runs one pull command and returns its result bundle. checkCommandResult is applied to the
     * bundle before it is returned. A failure is recorded in syncResult and then rethrown to the
     * pull loop, which decides whether to save progress.
     */
    public final Bundle runFeedingCommand(
            GetTrackerActivitiesCommandWrapper command,
            SyncResult syncResult,
            String cmdTypeName) throws InterruptedException {
        Context context = getContext();
        // The cancel check happens before the network call, so a cancellation stops the next page
        // rather than one that has already started.
        if (canceled.get() || Thread.currentThread().isInterrupted()) {
            throw new InterruptedException(cmdTypeName + " sync operation is interrupted");
        }
        try {
            Bundle result = command.execute3(context);
            WteSyncAdapter.checkCommandResult(result, command.tag);
            return result;
        } catch (Exception e) {
            WteSyncAdapter.recordSyncError(logTag, syncResult, e);
            throw e;
        }
    }

    /**
     * Runs the commands in list order and keeps going after a failure. It returns the last
     * exception raised, or null if every command succeeded. A cancellation or thread interrupt
     * throws InterruptedException before the next command and skips the rest.
     */
    public final Exception runCommands(
            LinkedList<ContextRequest> commandList,
            SyncResult syncResult,
            String cmdTypeName) throws InterruptedException {
        Context context = getContext();
        Exception exception = null;
        Iterator<ContextRequest> iterator = commandList.iterator();
        while (iterator.hasNext()) {
            ContextRequest command = iterator.next();
            if (canceled.get() || Thread.currentThread().isInterrupted()) {
                InterruptedException interruptedException = new InterruptedException(cmdTypeName + " sync operation is interrupted");
                throw interruptedException;
            }
            try {
                Bundle result = command.execute3(context);
                WteSyncAdapter.checkCommandResult(result, command.getTag());
            } catch (Exception e) {
                exception = e;
                WteSyncAdapter.recordSyncError(logTag, syncResult, e);
            }
        }
        return exception;
    }

    /**
     * Loads the user's active children with a reported birth that have both a profile member uid
     * and a pregnancy uid, newest birthdate first. Both feeding steps iterate over these children.
     */
    public final Child[] queryBirthedChildren(ContentResolver resolver, long userLocalId) {
        // The three placeholders bind to the user's local id, then 1 for HasReportedBirth, then 1
        // for IsActive.
        return (Child[]) queryCursorObjects(
                resolver,
                Children.CONTENT_URI,
                ChildCursorHelper.COLUMNS,
                "mUserId=? AND HasReportedBirth=? AND IsActive=? AND sProfileMemberUid NOT NULL AND sPregnancyUid NOT NULL",
                new String[] {
                        String.valueOf(userLocalId),
                        String.valueOf(1),
                        String.valueOf(1)
                },
                "Birthdate DESC",
                Child.class,
                ChildCursorHelper.class
        );
    }

    /**
     * Collects the feeding activities with a nonzero op for each child, plus each activity's
     * events, into save commands of type 0. All commands run only after every child has been
     * queried, and runCommands reports their outcome.
     */
    public final Exception pushFeedingActivities(SyncResult syncResult,
                                                 Context context,
                                                 AccountProfile accountProfile,
                                                 AccountSettings accountSettings,
                                                 ContentResolver resolver,
                                                 Child[] children) throws InterruptedException {
        LinkedList<ContextRequest> commandList = new LinkedList<>();
        for (Child child : children) {
            long childLocalId = child.localId;
            String serverUid = child.serverUid;
            String pregnancyId = child.pregnancyId;
            Uri uri = FeedingMerged.CONTENT_URI;
            String[] projection = ActivityCursorHelper.PROJECTION;
            String selection = "child_local_id=? AND op!=?";
            String[] selectionArgs = new String[]{String.valueOf(childLocalId), String.valueOf(0)};
            // op!=0 selects rows with a pending local operation. An empty result builds no command
            // for that child.
            Activity2[] activities = (Activity2[]) queryCursorObjects(resolver, uri, projection, selection, selectionArgs, null, Activity2.class, ActivityCursorHelper.class);

            int commandCount = -1;
            Activity2[] commandActivities = null;
            Event[][] commandEvents = null;

            // Activities are posted in chunks of at most 200 per command
            for (int i = 0; i < activities.length; i++) {
                // A new command starts at indexes 0, 200, 400 and so on. Example: 450 activities
                // give commands [0] and [1] with 200 slots each and [2] with 50.
                if (i % 200 == 0) {
                    commandCount++;
                    // j is the size of the current chunk, so the last chunk's arrays are exactly
                    // as long as the activities that remain.
                    int j = Math.min(200, activities.length - i);
                    commandActivities = new Activity2[j];
                    commandEvents = new Event[j][];
                    // The command is given the activity and event arrays while they are still
                    // empty. The following iterations fill them in place by chunk offset.
                    ContextRequest command = new TrackerActivitiesSaveCommandWrapper(
                            0,
                            context,
                            resolver,
                            accountProfile,
                            accountSettings.lastUpdated,
                            accountSettings.token,
                            accountSettings.userId,
                            pregnancyId,
                            serverUid,
                            childLocalId,
                            commandActivities,
                            commandEvents
                    );
                    command.tag = "SaveFeedingActivities[" + commandCount + "]" + accountSettings.userId;
                    commandList.add(command);
                }

                int actualIndex;
                // Offset inside the current chunk. Example: activity 437 lands in slot 37 of
                // command [2].
                actualIndex = i % 200;

                Activity2 activity = activities[i];
                commandActivities[actualIndex] = activity;

                uri = FeedingEventsContract.contentUri;
                projection = com.zennezo.feeding.Event.CursorHelper.PROJECTION;
                selection = "activity_local_id=?";
                selectionArgs = new String[]{String.valueOf(activity.id)};
                Event[] events = (Event[]) queryCursorObjects(resolver, uri, projection, selection, selectionArgs, null, Event.class, Event.CursorHelper.class);

                // commandEvents runs parallel to commandActivities, so slot k holds the events of
                // activity k.
                commandEvents[actualIndex] = events;
            }
        }
        // Feeding commands from every child share one list, so a failure for one child does not
        // stop the others.
        return runCommands(commandList, syncResult, "Feeding_PUSH");
    }

    /**
     * Same chunking as the feeding push, but for the user's journal activities. Commands have type
     * 1, no pregnancy or profile member uid, and child id -1.
     */
    public final Exception pushJournalActivities(SyncResult syncResult,
                                                 Context context,
                                                 AccountProfile accountProfile,
                                                 AccountSettings accountSettings,
                                                 ContentResolver resolver) throws InterruptedException {
        LinkedList<ContextRequest> commandList = new LinkedList<>();
        long userLocalId = accountSettings.userId;
        Uri uri = JournalMerged.CONTENT_URI;
        String[] projection = ActivityCursorHelper.PROJECTION;
        String selection = "user_local_id=? AND op!=?";
        String[] selectionArgs = new String[]{String.valueOf(userLocalId), String.valueOf(0)};
        // Journal rows are selected by user_local_id rather than by child.
        Activity2[] activities = (Activity2[]) queryCursorObjects(resolver, uri, projection, selection, selectionArgs, null, Activity2.class, ActivityCursorHelper.class);

        int commandCount = -1;
        Activity2[] commandActivities = null;
        Event[][] commandEvents = null;

        // Activities are posted in chunks of at most 200 per command
        for (int i = 0; i < activities.length; i++) {
            if (i % 200 == 0) {
                commandCount++;
                int j = Math.min(200, activities.length - i);
                commandActivities = new Activity2[j];
                commandEvents = new Event[j][];
                // The command captures the arrays before the loop fills them, as in the feeding
                // push.
                ContextRequest command = new TrackerActivitiesSaveCommandWrapper(
                        1,
                        context,
                        resolver,
                        accountProfile,
                        accountSettings.lastUpdated,
                        accountSettings.token,
                        userLocalId,
                        null,
                        null,
                        -1L,
                        commandActivities,
                        commandEvents
                );
                command.tag = "SaveJournalActivities[" + commandCount + "]" + userLocalId;
                commandList.add(command);
            }

            int actualIndex = i % 200;

            Activity2 activity = activities[i];
            commandActivities[actualIndex] = activity;

            uri = JournalEvents.CONTENT_URI;
            projection = com.zennezo.feeding.Event.CursorHelper.PROJECTION;
            selection = "activity_local_id=?";
            selectionArgs = new String[]{String.valueOf(activity.id)};
            Event[] events = (Event[]) queryCursorObjects(resolver, uri, projection, selection, selectionArgs, null, Event.class, Event.CursorHelper.class);

            commandEvents[actualIndex] = events;
        }
        // Returns the last failure among the journal save commands, or null.
        return runCommands(commandList, syncResult, "Journal_PUSH");
    }

    /**
     * For each child, runs the paged history pull and then the incremental activity pull. Both use
     * sync type 0 and the shared "feeding_sync" preferences. A later failure replaces an earlier
     * one in the returned exception, and InterruptedException propagates at once.
     */
    public final Exception pullHistoryForChildren(SyncResult syncResult,
                                                  Context context,
                                                  AccountProfile accountProfile,
                                                  AccountSettings accountSettings,
                                                  ContentResolver resolver, Child[] children) throws InterruptedException {
        Exception exception = null;
        // Read once, so every child in this sync uses the same full-sync flag.
        boolean fullSyncRequested = fullSyncStreak < 3;
        SharedPreferences preferences = context.getSharedPreferences("feeding_sync", Context.MODE_PRIVATE);
        for (Child child : children) {
            long childLocalId = child.localId;
            String pregnancyId = child.pregnancyId;
            String serverUid = child.serverUid;
            Exception history = pullFeedingHistory(
                    0,
                    syncResult,
                    context,
                    accountProfile,
                    accountSettings,
                    resolver,
                    fullSyncRequested,
                    accountSettings.userId,
                    accountSettings.lastUpdated,
                    accountSettings.token,
                    preferences,
                    childLocalId,
                    pregnancyId,
                    serverUid
            );
            // A failed history pull does not skip the activity pull for the same child.
            if (history != null) {
                exception = history;
            }
            Exception activities = pullFeedingActivities(
                    0,
                    syncResult,
                    context,
                    accountProfile,
                    accountSettings,
                    resolver,
                    fullSyncRequested,
                    accountSettings.userId,
                    accountSettings.lastUpdated,
                    accountSettings.token,
                    preferences,
                    childLocalId,
                    pregnancyId,
                    serverUid
            );
            if (activities != null) {
                exception = activities;
            }
        }
        return exception;
    }

    /**
     * Pages through history for one child (child id -1 for journal) and resumes at the page saved
     * after a failure. When a run reaches a page with fewer than 200 items, the planned time moves
     * into the completed key and the page and planned keys are removed. It returns null on success
     * or skip, and the exception on failure. InterruptedException is rethrown.
     */
    public final Exception pullFeedingHistory(
            int syncType,
            SyncResult syncResult,
            Context context,
            AccountProfile accountProfile,
            AccountSettings accountSettings,
            ContentResolver resolver,
            boolean isFullSync,
            long accountLocalId,
            long accountRemoteId,
            String userToken,
            SharedPreferences preferences,
            long childLocalId,
            String pregnancyId,
            String profileMemberUid) throws InterruptedException {
        long currentTimeMillis = System.currentTimeMillis();

        // Skip the history pull if it was completed less than 14 days ago
        long lastCompletedTime1 = preferences.getLong(AppUtils.completedPlanHistoryKey(accountLocalId, childLocalId), Long.MIN_VALUE);
        // The skip applies only when a completed time exists and no planned time is stored. The
        // max then equals the completed time. Example: completed 10 days ago returns null, and 15
        // days ago runs the pull.
        if (lastCompletedTime1 != Long.MIN_VALUE) {
            long plannedTime1 = preferences.getLong(AppUtils.planHistoryKey(accountLocalId, childLocalId), Long.MIN_VALUE);
            if (plannedTime1 == Long.MIN_VALUE) {
                long lastPlannedTime = preferences.getLong(AppUtils.planHistoryKey(accountLocalId, childLocalId), Long.MIN_VALUE);
                if (CommonUtils.daysBetween(Math.max(Math.max(lastCompletedTime1, plannedTime1), lastPlannedTime), currentTimeMillis) < 14) {
                    return null;
                }
            }
        }
        // Preference key holding the page to resume from. It is written on failure and removed
        // once all pages are done.
        String keySub = "ufe_lstplp_h_" + AppUtils.buildKeySuffix(accountLocalId, childLocalId);
        String lastPlannedKey = AppUtils.planHistoryKey(accountLocalId, childLocalId);
        String lastCompletedKey = AppUtils.completedPlanHistoryKey(accountLocalId, childLocalId);
        // Starts at 1 when no failed page is stored.
        int lastPage = preferences.getInt(keySub, 1);
        while (true) {
            int page = lastPage;
            // The keys are re-read on every page, so each command gets the values as they stand in
            // preferences at that point.
            long plannedTime = preferences.getLong(lastPlannedKey, Long.MIN_VALUE);
            long completedTime = preferences.getLong(lastCompletedKey, Long.MIN_VALUE);
            long startedTime = preferences.getLong(AppUtils.lastPositionKey(accountLocalId, childLocalId), Long.MIN_VALUE);
            try {
                GetTrackerActivitiesCommandWrapper command = new GetTrackerActivitiesCommandWrapper(
                        context,
                        resolver,
                        syncType,
                        accountProfile,
                        completedTime,
                        plannedTime,
                        accountRemoteId,
                        userToken,
                        accountSettings,
                        pregnancyId,
                        profileMemberUid,
                        childLocalId,
                        syncResult,
                        startedTime,
                        isFullSync,
                        page,
                        true
                );
                StringBuilder sb = new StringBuilder();
                sb.append("GetTrackerHistoryActivities");
                sb.append(syncType);
                sb.append("[");
                sb.append(page);
                sb.append("]_child");
                sb.append(childLocalId);
                command.tag = sb.toString();
                Bundle result = runFeedingCommand(command, syncResult, "FeedingHistory_PULL");
                // A full page of 200 or more items means more may follow. Example: 200 items fetch
                // the next page, and 137 end the loop.
                boolean hasMore = result.getInt(TrackerActivitiesCommand.ITEMS_COUNT_KEY) >= 200;
                // A delay request is honoured only on the first page. It returns without touching
                // preferences, so the next sync starts from page 1 again. On later pages the flag
                // is ignored.
                if (page != 1 || !result.getBoolean("SaveTrackerActivitiesCommandWrapper.SYNC_DELAY_REQUESTED")) {
                    if (hasMore) {
                        lastPage = page + 1;
                        continue;
                    }
                    // commit() writes synchronously, so the completed marker is stored before
                    // pullFeedingActivities reads it next.
                    preferences
                            .edit()
                            .putLong(lastCompletedKey, preferences.getLong(lastPlannedKey, Long.MIN_VALUE))
                            .remove(lastPlannedKey)
                            .remove(keySub)
                            .commit();
                }
                return null;
            } catch (Exception e) {
                // Remember the failed page so the next sync resumes from it
                preferences
                        .edit()
                        .putInt(keySub, page)
                        .commit();
                // Interruption propagates so onPerformSync can stop every remaining step. Other
                // errors are returned so the caller can continue.
                if (e instanceof InterruptedException) {
                    throw (InterruptedException) e;
                }
                return e;
            }
        }
    }

    /**
     * Pulls activities changed since the last pull time, paging while results are full. It always
     * starts at page 1 and saves no page on failure. It returns null when there is no reference
     * time, on a delay request or when paging ends.
     */
    public final Exception pullFeedingActivities(
            int syncType,
            SyncResult syncResult,
            Context context,
            AccountProfile accountProfile,
            AccountSettings accountSettings,
            ContentResolver resolver,
            boolean fullSyncRequested,
            long accountLocalId,
            long accountRemoteId,
            String authToken,
            SharedPreferences preferences,
            long childLocalId,
            String pregnancyId,
            String profileMemberUid) throws InterruptedException {
        int page = 1;
        while (true) {
            long lastPulledTime = preferences.getLong("ufe_lstpl_" + AppUtils.buildKeySuffix(accountLocalId, childLocalId), Long.MIN_VALUE);
            // With no stored pull time, falls back to the later of the completed and planned
            // history times.
            if (lastPulledTime == Long.MIN_VALUE) {
                lastPulledTime = Math.max(preferences.getLong(AppUtils.completedPlanHistoryKey(accountLocalId, childLocalId), Long.MIN_VALUE),
                        preferences.getLong(AppUtils.planHistoryKey(accountLocalId, childLocalId), Long.MIN_VALUE));
            }
            // No reference time means history has never been planned or completed for this child,
            // so the incremental pull is skipped.
            if (lastPulledTime == Long.MIN_VALUE) {
                return null;
            }
            long lastStartedTime = preferences.getLong(AppUtils.lastPositionKey(accountLocalId, childLocalId), Long.MIN_VALUE);
            try {
                GetTrackerActivitiesCommandWrapper command = new GetTrackerActivitiesCommandWrapper(
                        context,
                        resolver,
                        syncType,
                        accountProfile,
                        lastPulledTime,
                        Long.MIN_VALUE,
                        accountRemoteId,
                        authToken,
                        accountSettings,
                        pregnancyId,
                        profileMemberUid,
                        childLocalId,
                        syncResult,
                        lastStartedTime,
                        fullSyncRequested,
                        page,
                        false
                );
                StringBuilder sb = new StringBuilder();
                sb.append("GetFeedingActivities");
                sb.append(syncType);
                sb.append("[");
                sb.append(page);
                sb.append("]_child");
                sb.append(childLocalId);
                command.tag = sb.toString();
                Bundle result = runFeedingCommand(command, syncResult, "Feeding_PULL");
                // Same rule as the history pull: 200 or more items request the next page.
                boolean hasMore = result.getInt(TrackerActivitiesCommand.ITEMS_COUNT_KEY) >= 200;
                // A delay request ends paging on any page, unlike the history pull.
                if (result.getBoolean("SaveTrackerActivitiesCommandWrapper.SYNC_DELAY_REQUESTED")) {
                    return null;
                }
                if (hasMore) {
                    page++;
                    continue;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // Only interruption escapes. Any other failure is returned after runFeedingCommand
                // has recorded it in syncResult.
                if (e instanceof InterruptedException) {
                    throw (InterruptedException) e;
                }
                return e;
            }
        }
    }

    /**
     * Entry point called by the sync framework. It holds syncLock for the whole run and sends a
     * SYNC_REPORT broadcast with state 0 at the start. At the end it sends state 1 when no
     * exception is kept and state 2 otherwise.
     */
    @Override
    public final void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient provider, SyncResult syncResult) {
        int state;
        String tag = logTag;
        Exception exception = null;
        LocalBroadcastManager localBroadcaster = this.localBroadcaster;
        AtomicBoolean canceled = this.canceled;
        ReentrantLock syncLock = TrackerSyncAdapter.syncLock;
        try {
            try {
                // Waits for any other adapter's sync to finish before doing anything.
                syncLock.lock();
                Intent intent = new Intent(IntentActions.SYNC_REPORT);
                intent.putExtra("com.zennezo.SYNC_REPORT_STATE", 0);
                // The start report carries an explicit null exception extra.
                intent.putExtra(SyncExtras.EXCEPTION, (Serializable) null);
                localBroadcaster.sendBroadcast(intent);
                Context context = getContext();
                AccountProfile accountProfile = AccountUtil.createProfile(context, account);
                AccountSettings accountSettings = AccountSettings.fromStore(accountProfile);
                String authToken = accountSettings.token;
                // When shouldSync(1) is false, nothing is synced and the end report has state 1.
                if (accountSettings.shouldSync(1)) {
                    int syncFlag = bundle.getInt(syncTypeKey, 15);
                    // A missing extra defaults to 15, which enables all four steps. A value
                    // outside 0..15 is also treated as 15.
                    if (syncFlag < 0 || syncFlag > 15) {
                        syncFlag = 15;
                    }
                    Boolean hasConsent = null;
                    // Consent is fetched only with a non-empty token. Without one hasConsent stays
                    // null and every step, including cleanup, is skipped.
                    if (!TextUtils.isEmpty(authToken)) {
                        BootstrapHelper.ensureInitialized(context);
                        hasConsent = ConsentStore.instance.fetchConsentState(context, account, authToken);
                    }
                    if (Boolean.TRUE.equals(hasConsent)) {
                        ContentResolver resolver = context.getContentResolver();
                        long localId = accountSettings.userId;
                        Child[] children = queryBirthedChildren(resolver, localId);
                        Exception exception2 = null;
                        // Each bit of the sync type selects one push or pull step
                        for (int index = 1; index < 15; index <<= 1) {
                            Exception newException = null;
                            // index & syncFlag is either index or 0. A 0 falls through the switch,
                            // so a disabled step leaves newException null.
                            switch (index & syncFlag) {
                                case 1: {
                                    newException = pushFeedingActivities(
                                            syncResult,
                                            context,
                                            accountProfile,
                                            accountSettings,
                                            resolver,
                                            children
                                    );
                                    break;
                                }
                                case 2:
                                    newException = pullHistoryForChildren(
                                            syncResult,
                                            context,
                                            accountProfile,
                                            accountSettings,
                                            resolver,
                                            children
                                    );
                                    break;
                                case 4:
                                    newException = pushJournalActivities(
                                            syncResult,
                                            context,
                                            accountProfile,
                                            accountSettings,
                                            resolver
                                    );
                                    break;
                                case 8:
                                    // Journal pulls are user-wide, so the child id is -1 and both
                                    // uids are null.
                                    boolean fromScratch = fullSyncStreak < 3;
                                    SharedPreferences preferences = context.getSharedPreferences("feeding_sync", Context.MODE_PRIVATE);
                                    Exception historyException = pullFeedingHistory(
                                            1,
                                            syncResult,
                                            context,
                                            accountProfile,
                                            accountSettings,
                                            resolver,
                                            fromScratch,
                                            accountSettings.userId,
                                            accountSettings.lastUpdated,
                                            accountSettings.token,
                                            preferences,
                                            -1L,
                                            null,
                                            null
                                    );
                                    Exception activitiesException = pullFeedingActivities(
                                            1,
                                            syncResult,
                                            context,
                                            accountProfile,
                                            accountSettings,
                                            resolver,
                                            fromScratch,
                                            accountSettings.userId,
                                            accountSettings.lastUpdated,
                                            accountSettings.token,
                                            preferences,
                                            -1L,
                                            null,
                                            null
                                    );
                                    // The activity-pull error takes precedence over the
                                    // history-pull error when both fail.
                                    newException = activitiesException != null ? activitiesException : historyException;
                                    break;
                            }
                            // Keeps the first step that failed. Later steps still run.
                            if (exception2 == null) {
                                exception2 = newException;
                            }
                        }
                        // Cleanup runs after the steps even when a step failed.
                        LinkedList<ContextRequest> cleanupCommands = new LinkedList<>();
                        addCleanupCommands(cleanupCommands);
                        exception = runCommands(cleanupCommands, syncResult, "Feeding_CLEANUP");
                        // A step failure outranks a cleanup failure in the final report.
                        if (exception2 != null) {
                            exception = exception2;
                        }
                    }
                }
            } catch (InterruptedException e) {
                Log.e(tag, "", e);
                WteSyncAdapter.recordSyncError(tag, syncResult, e);
                exception = e;
            }
        } finally {
            // Updated before the lock is released, so the next sync reads the new streak under the
            // lock.
            if (syncResult.fullSyncRequested) {
                fullSyncStreak++;
            } else {
                fullSyncStreak = 0;
            }
            // Clearing the flag here means a cancel that arrives while the run is ending does not
            // carry over to the next sync.
            canceled.set(false);
            syncLock.unlock();
        }
        // The end report is sent after the lock is released. Its state is 2 whenever an exception
        // was kept, whether from a step, cleanup or interruption.
        state = exception == null ? 1 : 2;
        Intent reportIntent = new Intent(IntentActions.SYNC_REPORT);
        reportIntent.putExtra("com.zennezo.SYNC_REPORT_STATE", state);
        reportIntent.putExtra(SyncExtras.EXCEPTION, exception);
        localBroadcaster.sendBroadcast(reportIntent);
    }

    /**
     * Called by the framework to cancel. It only sets the flag, so a running command finishes and
     * the run stops before the next one starts.
     */
    @Override
    public final void onSyncCanceled() {
        canceled.set(true);
    }
}
