/*
 * Runs a two-way Android sync of feeding activities for each qualifying child of the signed-in
 * account. Local pending changes are pushed to the server in chunks of up to 200, then server
 * changes are pulled page by page, then synced events are cleaned up. onPerformSync runs all
 * sessions one at a time through the static syncLock and drives pushActivities, pullAllChildren
 * and a cleanup batch through executeCommands and executeCommand, which throw InterruptedException
 * once cancellation is seen. The nested GetActivitiesCommand and SaveActivitiesCommand apply
 * server responses to the feeding provider in their onPostExecute. State kept between sessions
 * lives in the "feeding_sync" SharedPreferences, keyed per local user and child (pull, push and
 * history times, the history resume page, the last content version), plus the static syncAttempts
 * counter.
 */
package com.zennezo.content;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContentResolverCompat;
import androidx.core.util.ObjectsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.WTEPreferences;
import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.content.commands.ContentProviderOperationsCommand;
import com.zennezo.content.commands.DeleteCommand;
import com.zennezo.content.commands.LookupData;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.feeding.ActivityCursorHelper;
import com.zennezo.feeding.Event;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.commands.FeedingActivityOperationCommand;
import com.zennezo.feeding.commands.net.FeedingActivitiesServerActionCommand;
import com.zennezo.feeding.commands.net.FeedingBaseCommand;
import com.zennezo.feeding.commands.net.GetFeedingActivitiesCommand;
import com.zennezo.net.Status;
import com.zennezo.utils.DateFormatUtils;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.ChildCursorHelper;
import com.zennezo.utils.restorerecords.RestoreRecord;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance may run many sessions; canceled, logTag and broadcastManager belong to the
 * instance, while syncLock and syncAttempts are shared by every instance in the process.
 */
public class FeedingSyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Numbers instances so each gets a distinct logTag; the first one created logs as
     * FeedingSyncAdapter0, the next as FeedingSyncAdapter1.
     */
    public static final AtomicInteger instanceCounter = new AtomicInteger(0);
    /**
     * Bit flags for the sync type extra; TYPE_ALL is 3, so a value of 3 runs both stages, 1 only
     * push, 2 only pull and 0 neither.
     */
    public static final int TYPE_PUSH = 1;
    public static final int TYPE_PULL = 1<<1;
    public static final int TYPE_ALL = TYPE_PUSH | TYPE_PULL;
    /**
     * Static, so sessions of all instances in this process run one at a time; it is held for the
     * whole of onPerformSync, including the cleanup stage.
     */
    public static final ReentrantLock syncLock = new ReentrantLock();
    /**
     * Activity URI with the sync-adapter caller parameter added by ContractUtils; the delete and
     * update operations built after push and pull reach it through getActivityUri.
     */
    public static final Uri activityUri =
            ContractUtils.addCallerIsSyncAdapterParameter(
                    WTEFeedingContract.FeedingActivity.CONTENT_URI);
    /**
     * Synced-events URI, also carrying the caller parameter; the cleanup stage deletes through it.
     */
    public static final Uri eventUri =
            ContractUtils.addCallerIsSyncAdapterParameter(
                    WTEFeedingContract.FeedingEvent.CONTENT_URI_SYNCED);
    /**
     * Extras key for the sync type, resolving to "FeedingSyncAdapter.SYNC_TYPE"; when the key is
     * missing onPerformSync treats the request as TYPE_ALL.
     */
    public static final String KEY_SYNC_TYPE = FeedingSyncAdapter.class.getSimpleName() + ".SYNC_TYPE";
    /**
     * Counts consecutive sessions that ended with fullSyncRequested set; a session ending without
     * it resets the count to zero. Pulls get autoDelaySyncOnFail only while it is below 3, so
     * after three such sessions in a row the delay path stops raising fullSyncRequested by itself.
     */
    @GuardedBy("ACCESS_LOCK")
    public static int syncAttempts;
    @NonNull
    public String logTag;
    @NonNull
    public LocalBroadcastManager broadcastManager;
    /**
     * Set by onSyncCanceled and cleared in the finally of onPerformSync, so a cancel affects only
     * the session in progress.
     */
    public final AtomicBoolean canceled = new AtomicBoolean(false);

    /**
     * Both constructors go through initialize, so logTag and broadcastManager are set before any
     * sync can run.
     */
    public FeedingSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initialize(context);
    }

    /**
     * Passes false for parallel syncs to the superclass whatever the third argument holds.
     */
    public FeedingSyncAdapter(Context context, boolean autoInitialize, boolean parallelSyncsAllowed) {
        super(context, autoInitialize, false);
        initialize(context);
    }

    /**
     * Broadcasts state 0 on entry and, after the lock is released, state 1 or 2 through
     * reportResult depending on whether any stage produced an error. Only the first error among
     * push, pull and cleanup is reported; later ones are still recorded into syncResult by
     * logSyncError.
     */
    @Override
    public void onPerformSync(Account account,
                              Bundle extras,
                              String authority,
                              ContentProviderClient provider,
                              SyncResult syncResult) {
        Exception error = null;
        try {
            // Blocks until a session of any other instance has finished; the finally below
            // releases it.
            syncLock.lock();
            sendSyncReport(0, null);
            Log.d(logTag, "onPerformSync: " + account);
            Context context = getContext();
            AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);
            UserDataCache userData = UserDataCache.from(accountInfo);
            // An unauthorized user gets no push, pull or cleanup, and the session still reports
            // state 1 because error stays null.
            if (userData.isAuthorized()) {
                // Normalize sync type.
                int type = normalizeSyncType(extras.getInt(KEY_SYNC_TYPE, TYPE_ALL));
                Log.d(logTag, "Try sync[" + type + "]: " + account);
                ContentResolver contentResolver = context.getContentResolver();
                // The same child list feeds both push and pull, so a child that fails the filter
                // in getChildren is neither pushed nor pulled.
                Child[] children = getChildren(contentResolver, userData.getLocalUserId());

                List<ServiceCommandWrapper> syncBatch;
                Exception errorFound;
                // Push, then pull.
                // For each supported sync type:
                for (int i = TYPE_PUSH; i <= TYPE_PULL; i <<= 1) {
                    errorFound = null;
                    switch (type & i) {
                        case TYPE_PUSH:
                            errorFound = pushActivities(syncResult,
                                    context, accountInfo, userData,
                                    contentResolver, children);
                            break;
                        case TYPE_PULL:
                            errorFound = pullAllChildren(syncResult,
                                    context, accountInfo, userData,
                                    contentResolver, children);
                            break;
                    }
                    // Save first occurred error.
                    if (error == null) {
                        error = errorFound;
                    }
                }

                // Final stage - cleanup.
                syncBatch = new LinkedList<>();
                // Cleanup runs for any type, even 0, and even after push or pull returned an
                // error, as long as no InterruptedException has left the try.
                addCleanupCommand(syncBatch);

                errorFound = executeCommands(syncBatch,
                        syncResult,
                        "Feeding_CLEANUP");
                // Return back first occurred error.
                if (error == null) {
                    error = errorFound;
                }
            }
            Log.d(logTag, "onStopSync: " + account);
        } catch (InterruptedException ie) {
            error = ie;
            Log.e(logTag, "", ie);
            logSyncError(syncResult, ie);
        } finally {
            // fullSyncRequested can be raised during this session by
            // GetActivitiesCommand.delayPullIfNeeded; counting such sessions feeds the
            // autoDelaySyncOnFail limit read in pullAllChildren.
            if (!syncResult.fullSyncRequested) {
                syncAttempts = 0;
            } else ++syncAttempts;
            // Clearing the flag before unlocking lets the next session on this instance start
            // uncanceled.
            canceled.set(false);
            syncLock.unlock();
        }
        // Sent outside the lock, after the attempt counter and the cancel flag are settled.
        reportResult(error);
    }

    /**
     * Called from both constructors; being final, a subclass cannot replace it.
     */
    public final void initialize(Context context) {
        logTag = FeedingSyncAdapter.class.getSimpleName() + instanceCounter.getAndIncrement();
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Keeps 0 through 3 as given and maps any value outside that range to TYPE_ALL; 0 passes
     * through unchanged and runs neither push nor pull.
     */
    public static int normalizeSyncType(int type) {
        if (type < 0 || type > TYPE_ALL) {
            type = TYPE_ALL;
        }
        return type;
    }

    @NonNull
    public final Child[] getChildren(@NonNull ContentResolver contentResolver, long localUserId) {
        return queryObjects(contentResolver,
                WTEContract.Child.CONTENT_URI,
                ChildCursorHelper.PROJECTION,
                "mUserId=? AND HasReportedBirth=? AND IsActive=? AND sProfileMemberUid NOT NULL AND sPregnancyUid NOT NULL",
                new String[] {
                        String.valueOf(localUserId),
                        String.valueOf(1),
                        String.valueOf(1),
                },
                "Birthdate DESC",
                Child.class,
                ChildCursorHelper.class);
    }

    @Nullable
    public final Exception pullAllChildren(@NonNull SyncResult syncResult,
                                           @NonNull Context context,
                                           @NonNull AccountInfo accountInfo,
                                           @NonNull UserDataCache userData,
                                           @NonNull ContentResolver contentResolver,
                                           @NonNull Child[] children) throws InterruptedException {
        Exception error = null;
        // Read while syncLock is held; with syncAttempts at 0, 1 or 2 a content-version mismatch
        // may request a full sync, at 3 or more it no longer does.
        boolean autoDelaySyncOnFail = syncAttempts < 3;
        long userTableId = userData.getLocalUserId();
        long userId = userData.getUserId();
        SharedPreferences preferences = getPreferences(context);

        for (Child child : children) {
            long childLocalId = child.getLocalId();
            String pregnancyId = child.getServerPregnancyUid();
            String profileId = child.getServerUid();
            // Pull history
            Exception errorFound = pullHistoryForChild(
                    syncResult,
                    context,
                    accountInfo,
                    userData,
                    contentResolver,
                    autoDelaySyncOnFail,
                    userTableId,
                    userId,
                    preferences,
                    childLocalId,
                    pregnancyId,
                    profileId);
            if (errorFound != null) {
                error = errorFound;
            }
            // Pull diff
            errorFound = pullDiffForChild(
                    syncResult,
                    context,
                    accountInfo,
                    userData,
                    contentResolver,
                    autoDelaySyncOnFail,
                    userTableId,
                    userId,
                    preferences,
                    childLocalId,
                    pregnancyId,
                    profileId);
            if (errorFound != null) {
                error = errorFound;
            }
        }
        return error;
    }

    @Nullable
    public final Exception pullDiffForChild(@NonNull SyncResult syncResult,
                                            @NonNull Context context,
                                            @NonNull AccountInfo accountInfo,
                                            @NonNull UserDataCache userData,
                                            @NonNull ContentResolver contentResolver,
                                            boolean autoDelaySyncOnFail,
                                            long userTableId,
                                            long userId,
                                            @NonNull SharedPreferences preferences,
                                            long childLocalId,
                                            @NonNull String pregnancyId,
                                            @NonNull String profileId)
            throws InterruptedException {
        // page stays at 1 and only pageNumber advances, so after three pages the completion log
        // shows 1-3.
        int page = 1, pageNumber = 1;
        int totalCount = 0;
        // Keep track of the last lastSyncTime.
        // It'll be used as updateDateFrom parameter for nested requests.
        long lastSyncTime = getLastPullTime(preferences, userTableId, childLocalId);
        while (true) {
            // Pull initial data
            if (lastSyncTime != Long.MIN_VALUE) {
                // Handed to the command so that a content-version mismatch shortly after this
                // child's last push can delay the pull.
                long lastPushTime = preferences.getLong(
                        WTEPreferences.Feeding.Sync.getLastSyncPushTimeKey(
                                userTableId,
                                childLocalId),
                        Long.MIN_VALUE);
                try {
                    // Request data and process result.
                    GetActivitiesCommand command =
                            new GetActivitiesCommand(context,
                                    contentResolver,
                                    accountInfo,
                                    lastSyncTime,
                                    Long.MIN_VALUE,
                                    userId,
                                    userData,
                                    pregnancyId,
                                    profileId,
                                    childLocalId,
                                    syncResult,
                                    lastPushTime,
                                    autoDelaySyncOnFail,
                                    pageNumber,
                                    false);
                    Bundle commandResult = executeCommand(
                            command.setName("GetFeedingActivities[" + pageNumber + "]_child" + childLocalId),
                            syncResult,
                            "Feeding_PULL");
                    int itemCount = GetFeedingActivitiesCommand.getTotalItemsCount(commandResult);
                    // A full page of 200 is taken to mean more may follow. Example: 450 changed
                    // items arrive as 200, 200 and 50, so three requests run and totalCount ends
                    // at 450; exactly 400 items cost one extra request that returns 0.
                    boolean hasMore = itemCount >= 200;
                    totalCount += itemCount;
                    // SYNC_DELAY_REQUESTED flag is set on content version mismatch.
                    // In such case stop paging and leave the pull to the delayed sync session.
                    if (!commandResult.getBoolean("SaveFeedingsCommandWrapper.SYNC_DELAY_REQUESTED")) {
                        // Next page exists - sync next page of Diff data.
                        if (hasMore) {
                            ++pageNumber;
                        }
                        // Repeat until no more data.
                        if (hasMore) {
                            // continue re-enters the while loop for the next page; every other
                            // outcome falls through to the break below.
                            continue;
                        }
                    } else {
                        Log.d(logTag, "Delay diff pull. page = " + pageNumber);
                    }
                } catch (Exception e) {
                    // Interrupts propagate so onPerformSync stops the whole session; any other
                    // failure ends only this child's diff pass, leaving the stored pull time as
                    // last written.
                    if (e instanceof InterruptedException) {
                        throw (InterruptedException)e;
                    } else {
                        return e;
                    }
                }
                Log.d(logTag,
                        "Diff pull completed. Pages = " + page + (page != pageNumber ? "-" + pageNumber : "")
                                + ", fetched items count = " + totalCount);
            }
            // Done with current child.
            break;
        }
        return null;
    }

    @Nullable
    public final Exception pullHistoryForChild(@NonNull SyncResult syncResult,
                                               @NonNull Context context,
                                               @NonNull AccountInfo accountInfo,
                                               @NonNull UserDataCache userData,
                                               @NonNull ContentResolver contentResolver,
                                               boolean autoDelaySyncOnFail,
                                               long userTableId,
                                               long userId,
                                               @NonNull SharedPreferences preferences,
                                               long childLocalId,
                                               @NonNull String pregnancyId,
                                               @NonNull String profileId)
            throws InterruptedException {
        // Don't need to pull history more often than 1 per 2 weeks.
        if (!isHistoryPullDue(preferences, userTableId, childLocalId, System.currentTimeMillis())) {
            return null;
        }
        String restorePage = WTEPreferences.Feeding.Sync.getLastSyncPullHistoryPage(
                userTableId,
                childLocalId);
        String historyPullTime = WTEPreferences.Feeding.Sync.getLastIncompleteHistoryPullTimeKey(
                userTableId,
                childLocalId);
        String historyPullTimeFinal = WTEPreferences.Feeding.Sync.getLastCompleteHistoryPullTimeKey(
                userTableId, childLocalId);
        // Resume from the last saved page.
        int initialPage = preferences.getInt(restorePage, 1);
        int page = initialPage;
        int totalCount = 0;
        boolean hasMore;
        do {
            Exception error;
            try {
                // Both bounds are re-read on each page: after page 1 succeeds, onPostExecute
                // stores the response's last sync time under the incomplete key, so page 2 onward
                // ask with that value as updateDateTo.
                long updateDateFrom = preferences.getLong(historyPullTimeFinal, Long.MIN_VALUE);
                long updateDateTo = preferences.getLong(historyPullTime, Long.MIN_VALUE);
                long lastPushTime = preferences.getLong(
                        WTEPreferences.Feeding.Sync.getLastSyncPushTimeKey(
                                userTableId,
                                childLocalId),
                        Long.MIN_VALUE);
                // Request history page.
                GetActivitiesCommand command =
                        new GetActivitiesCommand(context,
                                contentResolver,
                                accountInfo,
                                updateDateFrom,
                                updateDateTo,
                                userId,
                                userData,
                                pregnancyId,
                                profileId,
                                childLocalId,
                                syncResult,
                                lastPushTime,
                                autoDelaySyncOnFail,
                                page,
                                true);
                Bundle commandResult = executeCommand(
                        command.setName("GetFeedingHistoryActivities[" + page + "]_child" + childLocalId),
                        syncResult,
                        "FeedingHistory_PULL");
                int itemCount = GetFeedingActivitiesCommand.getTotalItemsCount(commandResult);
                totalCount += itemCount;
                hasMore = itemCount >= 200;
                // A delay request is honored only on the first page.
                if (page == 1 &&
                        commandResult.getBoolean("SaveFeedingsCommandWrapper.SYNC_DELAY_REQUESTED")) {
                    Log.d(logTag, "Delay history pull. page = " + page);
                    break;
                }
                // Save processed data and repeat if more data exists.
                if (hasMore) {
                    ++page;
                } else {
                    // Promotes the incomplete time to complete and drops the resume page, so the
                    // next history pull starts at page 1 with the new lower bound; commit writes
                    // synchronously before anything else runs.
                    preferences.edit()
                            .putLong(historyPullTimeFinal,
                                    preferences.getLong(historyPullTime, Long.MIN_VALUE))
                            .remove(historyPullTime)
                            .remove(restorePage)
                            .commit();
                }
            } catch (Exception e) {
                error = e;
                // Save current loaded page.
                preferences.edit()
                        .putInt(restorePage, page)
                        .commit();

                if (error instanceof InterruptedException) {
                    throw (InterruptedException)error;
                } else {
                    return error;
                }
            }
        } while (hasMore);
        Log.d(logTag,
                "History pull completed. Pages = " + initialPage + (initialPage != page ? "-" + page : "")
                        + ", fetched items count = " + totalCount);
        return null;
    }

    /**
     * For each child in user's account:
     * 1. Get all activities for such child.
     * 2. For each retrieved activity get all events.
     * 3. Save chunks of data to server.
     * 4. Process saved data and update local database.
     */
    @Nullable
    public final Exception pushActivities(@NonNull SyncResult syncResult,
                                          @NonNull Context context,
                                          @NonNull AccountInfo accountInfo,
                                          @NonNull UserDataCache userData,
                                          @NonNull ContentResolver contentResolver,
                                          @NonNull Child[] children) throws InterruptedException {
        List<ServiceCommandWrapper> syncBatch = new LinkedList<>();
        // Save activities to server in chunks.
        enqueueSaveActivities(context,
                contentResolver,
                accountInfo,
                userData,
                children,
                syncBatch);
        // Execute command batch
        return executeCommands(syncBatch,
                syncResult,
                "Feeding_PUSH");

    }

    @NonNull
    public final Activity[] getChildActivities(@NonNull ContentResolver contentResolver,
                                               long childLocalId) {
        return queryObjects(contentResolver,
                WTEFeedingContract.FeedingView.CONTENT_URI,
                ActivityCursorHelper.PROJECTION,
                "child_local_id=? AND op!=?",
                new String[] {
                        String.valueOf(childLocalId),
                        String.valueOf(0),
                },
                null,
                Activity.class,
                ActivityCursorHelper.class);
    }

    @NonNull
    public final Event[] getEventsForActivity(@NonNull ContentResolver contentResolver,
                                              long activityLocalId) {
        return queryObjects(contentResolver,
                WTEFeedingContract.FeedingEvent.CONTENT_URI,
                Event.CursorHelper.PROJECTION,
                "activity_local_id=?",
                new String[] {
                        String.valueOf(activityLocalId),
                },
                null,
                Event.class,
                Event.CursorHelper.class);
    }

    @NonNull
    public final <T> T[] queryObjects(@NonNull ContentResolver contentResolver,
                                      @NonNull Uri uri,
                                      @Nullable String[] projection,
                                      @Nullable String selection,
                                      @Nullable String[] selectionArgs,
                                      String sortOrder,
                                      @NonNull Class<T> itemClass,
                                      @NonNull Class<? extends RestoreRecord<T>> cursorHelperClass) {
        // Load all matching records.
        Cursor cursor = ContentResolverCompat.query(contentResolver,
                uri,
                projection,
                selection,
                selectionArgs,
                sortOrder,
                null);
        if (cursor != null) {
            RestoreRecord<T> cursorHelper;
            try {
                // getConstructor finds only public constructors, so a helper without a public
                // Cursor constructor ends in the catch below.
                cursorHelper = cursorHelperClass.getConstructor(Cursor.class).newInstance(cursor);
                int count = cursor.getCount();
                // Array.newInstance creates a real array of itemClass, so the unchecked cast holds
                // at runtime.
                T[] items = (T[])Array.newInstance(itemClass, count);
                int i = 0;
                while (cursor.moveToNext()) {
                    T item = cursorHelper.fromCursorRow(cursor);
                    if (item != null) {
                        items[i++] = item;
                    }
                }
                if (i != count) {
                    items = Arrays.copyOf(items, i);
                }
                return items;
            } catch (InstantiationException |
                     InvocationTargetException |
                     NoSuchMethodException |
                     IllegalAccessException e) {
                Log.crashlytics(logTag, "Unable to create cursor helper from class: " + cursorHelperClass);
            } finally {
                // The cursor is closed on every path out of the try, including a helper failure.
                cursor.close();
            }
        }
        return (T[])Array.newInstance(itemClass, 0);
    }

    public final void enqueueSaveActivities(@NonNull Context context,
                                            @NonNull ContentResolver contentResolver,
                                            @NonNull AccountInfo accountInfo,
                                            @NonNull UserDataCache userData,
                                            @NonNull Child[] children,
                                            @NonNull List<ServiceCommandWrapper> syncBatch) {
        Activity[] activities = null;
        Event[][] events = null;
        int index = -1;
        int maxBatchSize = 200;
        // The same user values go into every chunk of every child; only pregnancyId, profileId and
        // childLocalId change per child.
        long localUserId = userData.getLocalUserId();
        String userUid = userData.getUserUid();
        long userId = userData.getUserId();

        for (Child child : children) {
            long childLocalId = child.getLocalId();
            String pregnancyId = child.getServerPregnancyUid();
            String profileId = child.getServerUid();
            Activity[] childActivities = getChildActivities(
                    contentResolver,
                    childLocalId);
            // Starts at -1 so the first chunk of each child is numbered 0; numbering restarts for
            // every child.
            int batchNumber = -1;

            for (int i = 0, size = childActivities.length; i < size; ++i) {
                // A new chunk begins at each multiple of 200. The command is created with
                // still-empty arrays that the loop fills afterwards; SaveActivitiesCommand keeps
                // these same array references as its fields, and its onPostExecute walks them.
                if ((i % maxBatchSize) == 0) {
                    index = 0;
                    // Sizes the last chunk to the remainder so no slot stays null; for 450 items
                    // the chunk starting at 400 holds 50.
                    int chunkSize = Math.min(maxBatchSize, size - i);
                    activities = new Activity[chunkSize];
                    events = new Event[chunkSize][];
                    ++batchNumber;
                    // Create command.
                    syncBatch.add(
                            new SaveActivitiesCommand(context,
                                    contentResolver,
                                    accountInfo,
                                    userId,
                                    userUid,
                                    localUserId,
                                    pregnancyId,
                                    profileId,
                                    childLocalId,
                                    activities,
                                    events)
                                    .setName("SaveFeedingActivities[" + batchNumber + "]" + localUserId));
                }
                activities[index] = childActivities[i];
                // One event query per activity runs now, while the batch is being built.
                events[index] = getEventsForActivity(contentResolver,
                        activities[index].getLocalId());
                ++index;
            }
        }
    }

    @Override
    public void onSyncCanceled() {
        canceled.set(true);
    }

    public final boolean isCanceled() {
        // A thread interrupt counts as well, so either signal stops the session at the next
        // command boundary.
        return canceled.get() || Thread.currentThread().isInterrupted();
    }

    @NonNull
    public final Bundle executeCommand(@NonNull ServiceCommandWrapper command,
                                       @NonNull SyncResult syncResult,
                                       @NonNull String errorCategory) throws Exception {
        Bundle result;
        Context context = getContext();
        if (isCanceled()) {
            throw new InterruptedException(errorCategory + " sync operation is interrupted");
        }
        try {
            result = WTESyncAdapter.checkStatusBundle(command.execute(context), command.getName());
        } catch (Exception error) {
            logSyncError(syncResult, error);
            throw error;
        }
        return result;
    }

    @Nullable
    public final Exception executeCommands(@NonNull List<ServiceCommandWrapper> batch,
                                           @NonNull SyncResult syncResult,
                                           @NonNull String errorCategory)
            throws InterruptedException {
        Exception error = null;
        Context context = getContext();
        for (ServiceCommandWrapper command: batch) {
            if (isCanceled()) {
                throw new InterruptedException(errorCategory + " sync operation is interrupted");
            }
            try {
                WTESyncAdapter.checkStatusBundle(command.execute(context), command.getName());
            } catch (Exception errorFound) {
                error = errorFound;
                logSyncError(syncResult, errorFound);
            }
        }
        return error;
    }

    public final void addCleanupCommand(@NonNull List<ServiceCommandWrapper> batch) {
        // Command batch composition.
        // 1. Cleanup data.
        batch.add((ServiceCommandWrapper)
                new ServiceCommandWrapper(
                        new DeleteCommand(
                                eventUri,
                                null,
                                null))
                        .setName("DeleteCommand"));
    }

    /**
     * State 1 means no error and 2 means an error, following the state 0 sent when a session
     * starts.
     */
    public final void reportResult(Exception error) {
        sendSyncReport(error == null ? 1 : 2, error);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process get it; the exception
     * extra is null when there was no error.
     */
    public final void sendSyncReport(int state, Exception syncException) {
        Intent intent = new Intent(ZenneZoConfig.Intent.ACTION_SYNC_STATE_REPORT_FEEDING);
        intent.putExtra("com.zennezo.SYNC_REPORT_STATE", state);
        intent.putExtra(ZenneZoConfig.Sync.EXTRA_SYNC_EXCEPTION_SERIALIZABLE, syncException);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Hands each error, together with syncResult, to WTESyncAdapter.handleSyncException under this
     * instance's log tag.
     */
    public final void logSyncError(SyncResult syncResult, Exception error) {
        WTESyncAdapter.handleSyncException(logTag, syncResult, error);
    }

    /**
     * Wraps one page request of GetFeedingActivitiesCommand with page size 200 and applies the
     * response to the local feeding provider in onPostExecute. The diff pull (history false, no
     * upper date) and the history pull (history true) share this class and differ in which
     * preference key receives the new sync time.
     */
    public static class GetActivitiesCommand extends ServiceCommandWrapper {
        @NonNull
        public final Context context;
        @NonNull
        public final ContentResolver contentResolver;
        public final long localUserId;
        public final long childLocalId;
        @NonNull
        public final SyncResult syncResult;
        public final long lastPushTime;
        public final boolean autoDelaySyncOnFail;
        public final int pageNumber;
        public final boolean history;

        public GetActivitiesCommand(@NonNull Context context,
                                    @NonNull ContentResolver contentResolver,
                                    @NonNull AccountInfo accountInfo,
                                    long updateDateFrom,
                                    long updateDateTo,
                                    long userId,
                                    @NonNull UserDataCache userData,
                                    @NonNull String serverPregnancyUid,
                                    @NonNull String profileUniqueId,
                                    long childLocalId,
                                    @NonNull SyncResult syncResult,
                                    long lastPushTime,
                                    boolean autoDelaySyncOnFail, int pageNumber,
                                    boolean history) {
            // Page size 200 matches the threshold the pull loops use to decide that another page
            // may exist.
            super(new GetFeedingActivitiesCommand(
                    accountInfo.account,
                    updateDateFrom,
                    updateDateTo,
                    userId,
                    userData.getLocalUserId(),
                    serverPregnancyUid,
                    profileUniqueId,
                    childLocalId,
                    history)
                    .setPageNumber(pageNumber).setPageSize(200));
            this.context = context;
            this.contentResolver = contentResolver;
            this.localUserId = userData.getLocalUserId();
            this.childLocalId = childLocalId;
            this.syncResult = syncResult;
            this.lastPushTime = lastPushTime;
            this.autoDelaySyncOnFail = autoDelaySyncOnFail;
            this.pageNumber = pageNumber;
            this.history = history;
        }

        @Override
        public Bundle onPostExecute(Bundle result) {
            if (Status.getStatus(result) == Status.SUCCESS) {
                boolean noErrors = true;
                // The same version key is overwritten by SaveActivitiesCommand after every
                // successful push.
                String key = WTEPreferences.Feeding.Sync.getSyncContentVersionKey(localUserId, childLocalId);
                SharedPreferences preferences = getPreferences(context);
                long lastKnownContentVersion = preferences.getLong(key, Long.MIN_VALUE);
                long newContentVersion = FeedingBaseCommand.getSyncContentVersion(result);
                // Process the response only if the content version didn't go backwards;
                // then bump the version and preserve lastSyncTime.
                long lastSyncTime;
                // Example: with version 5 stored, a response at 5 or 7 is applied and its version
                // saved on page 1, while a response at 4 counts as a mismatch and nothing is
                // written. With no stored version any response is applied.
                if (lastKnownContentVersion == Long.MIN_VALUE || lastKnownContentVersion <= newContentVersion) {
                    try {
                        String tag = getName();
                        List<Activity> newActivityList = GetFeedingActivitiesCommand.getNewItems(result);
                        List<Activity> deletedActivityList = GetFeedingActivitiesCommand.getDeletedItems(result);
                        // Save all changed and removed activities.
                        if (!newActivityList.isEmpty() || !deletedActivityList.isEmpty()) {
                            // New and deleted lists are merged only so that all their uids are
                            // looked up in one pass over the local activity table.
                            Activity[] activities = mergeActivities(newActivityList, deletedActivityList);
                            Map<String, LookupData> activityStates = getActivityLookup(contentResolver, activities);
                            ArrayList<ContentProviderOperation> operations = new ArrayList<>(activities.length);
                            // First process new and updated records.
                            for (Activity activity : newActivityList) {
                                // Matching is by server uid; an uid with no local row is inserted.
                                LookupData data = activityStates.get(activity.getUid());
                                // Insert activity.
                                if (data == null) {
                                    FeedingActivityOperationCommand.newInsert(operations, activity, true);
                                } else {
                                    // Check import hash code to avoid redundant update.
                                    if (!ObjectsCompat.equals(
                                            data.hash,
                                            ActivityCursorHelper.buildWeakHash(activity))) {
                                        // Keep track of local_id.
                                        activity.setLocalId(data.localId);
                                        FeedingActivityOperationCommand.newUpdate(operations, activity, true);
                                    }
                                }
                            }
                            // Last process deleted records.
                            for (Activity activity : deletedActivityList) {
                                // remove rather than get makes an uid listed twice among deletions
                                // produce one delete; uids without a local row are ignored.
                                LookupData data = activityStates.remove(activity.getUid());
                                if (data != null) {
                                    operations.add(
                                            ContentProviderOperation.newDelete(
                                                    Uri.withAppendedPath(
                                                            getActivityUri(),
                                                            String.valueOf(data.localId)))
                                                    .build());
                                }
                            }

                            // All inserts, updates and deletes for the page go to the
                            // com.zennezo.provider.feeding authority in a single
                            // ContentProviderOperationsCommand call.
                            if (!operations.isEmpty()) {
                                Bundle saveReport = new ContentProviderOperationsCommand(
                                        "com.zennezo.provider.feeding",
                                        operations)
                                        .setTag(tag)
                                        .call(context);
                                noErrors = Status.getStatus(saveReport) == Status.SUCCESS;
                                if (!noErrors) {
                                    // Syncing failed. Don't aftereffect.
                                    result.putAll(saveReport);
                                }
                            }
                        }
                        // A failed local write skips the time and version update, so the same
                        // window is requested again in a later pull.
                        if (noErrors) {
                            // Update sync time, if syncing was successful.
                            if (pageNumber == 1) {
                                lastSyncTime = GetFeedingActivitiesCommand.getLastSyncTime(result);
                                preferences.edit()
                                        .putLong(history ?
                                                        WTEPreferences.Feeding.Sync.getLastIncompleteHistoryPullTimeKey(localUserId, childLocalId) :
                                                        WTEPreferences.Feeding.Sync.getLastSyncPullTimeKey(localUserId, childLocalId),
                                                lastSyncTime
                                        )
                                        .putLong(key, newContentVersion)
                                        .commit();
                            }
                        }
                    } catch (Exception e) {
                        // After logging, the result is marked ERROR with code 500, so it no longer
                        // reads as SUCCESS.
                        Status.ERROR.setStatus(result, 500);
                        Log.crashlytics(getName(), "Unable to process GetFeedingActivitiesCommand response", e);
                    }
                } else {
                    String tag = getName();
                    Log.d(tag, "Content version mismatch. Expected=" + lastKnownContentVersion + ", but was=" + newContentVersion);
                    // We may delay next pull on content version mismatch.
                    if (delayPullIfNeeded(getName(),
                            syncResult,
                            System.currentTimeMillis(),
                            lastPushTime,
                            autoDelaySyncOnFail)) {
                        result.putBoolean("SaveFeedingsCommandWrapper.SYNC_DELAY_REQUESTED", true);
                    }
                }
            }
            return super.onPostExecute(result);
        }

        /**
         * Returns true whenever a push time is stored and false only when none is. Example: a push
         * 30 seconds ago gives delayUntil = now + min(120 s, 90 s) = now + 90 s, stored on
         * syncResult and counted as an I/O exception. With a push older than two minutes no delay
         * is set, but fullSyncRequested is raised when autoDelaySyncOnFail is true.
         */
        public final boolean delayPullIfNeeded(@NonNull String tag,
                                               @NonNull SyncResult syncResult,
                                               long now,
                                               long lastPushTime,
                                               boolean autoDelaySyncOnFail) {
            boolean delayed;
            if (lastPushTime != Long.MIN_VALUE) {
                // Up to 2 minutes after the last push.
                long noPullTimeout = 2 * DateUtils.MINUTE_IN_MILLIS;
                if (now < (lastPushTime + noPullTimeout)) {
                    // Delay next sync session until the timeout after the push has passed.
                    long minAutoDelayDuration = 2 * DateUtils.MINUTE_IN_MILLIS;
                    long delayUntil = now + Math.min(minAutoDelayDuration,
                            (lastPushTime + noPullTimeout -  now));
                    Date pullDate = new Date(delayUntil);
                    Log.d(tag, "Delaying PULL by " + pullDate);
                    // SyncResult.delayUntil is expressed in seconds, hence the division of the
                    // millisecond time.
                    syncResult.delayUntil = delayUntil / DateUtils.SECOND_IN_MILLIS;
                    ++syncResult.stats.numIoExceptions;
                    delayed = true;
                } else {
                    if (autoDelaySyncOnFail) {
                        syncResult.fullSyncRequested = autoDelaySyncOnFail;
                    }
                    delayed = true;
                }
            } else {
                delayed = false;
            }
            return delayed;
        }

        @NonNull
        public static Activity[] mergeActivities(@NonNull List<Activity> activityList,
                                                 @NonNull List<Activity> activityListDeleted) {
            Activity[] merged = new Activity[activityList.size() + activityListDeleted.size()];
            int index = 0;
            for (Activity activity : activityList) {
                merged[index++] = activity;
            }
            for (Activity activity : activityListDeleted) {
                merged[index++] = activity;
            }

            return merged;
        }
    }

    /**
     * Sends one chunk of activities with their events through FeedingActivitiesServerActionCommand
     * and, on success, records the push and clears the pending marks of the saved rows.
     * activities[i] and events[i] describe the same activity, as filled by enqueueSaveActivities.
     */
    public static class SaveActivitiesCommand extends ServiceCommandWrapper {
        @NonNull
        public final Context context;
        @NonNull
        public final ContentResolver contentResolver;
        @NonNull
        public final Activity[] activities;
        @NonNull
        public final Event[][] events;
        public final long localUserId;
        public final long childLocalId;

        public SaveActivitiesCommand(@NonNull Context context,
                                     @NonNull ContentResolver contentResolver,
                                     @NonNull AccountInfo accountInfo,
                                     long userId,
                                     @NonNull String userUid,
                                     long localUserId,
                                     @NonNull String pregnancyUid,
                                     @NonNull String profileUniqueId,
                                     long childLocalId,
                                     @NonNull Activity[] activities,
                                     @NonNull Event[][] events) {
            super(new FeedingActivitiesServerActionCommand(
                    accountInfo.account,
                    userId,
                    userUid,
                    pregnancyUid,
                    profileUniqueId,
                    activities,
                    events));
            this.context = context;
            this.contentResolver = contentResolver;
            this.activities = activities;
            this.events = events;
            this.localUserId = localUserId;
            this.childLocalId = childLocalId;
        }

        @Override
        public Bundle onPostExecute(Bundle result) {
            if (Status.getStatus(result) == Status.SUCCESS) {
                // Save push time and content version.
                getPreferences(context).edit()
                        .putLong(WTEPreferences.Feeding.Sync.getLastSyncPushTimeKey(localUserId, childLocalId),
                                System.currentTimeMillis())
                        .putLong(WTEPreferences.Feeding.Sync.getSyncContentVersionKey(localUserId, childLocalId),
                                FeedingBaseCommand.getSyncContentVersion(result))
                        .commit();
                {
                    // Capacity counts activities plus events, while only activity operations are
                    // added to the list.
                    int size = activities.length;
                    for (Event[] e : events) {
                        size += e.length;
                    }
                    ArrayList<ContentProviderOperation> operations =
                            new ArrayList<>(size);
                    // Build data set for processing.
                    Map<String, LookupData> activityStates = getActivityLookup(contentResolver, activities);
                    // For each saved item
                    for (int i = 0; i < activities.length; ++i) {
                        Activity activity = activities[i];
                        // remove means an uid repeated within the chunk is processed once.
                        LookupData data = activityStates.remove(activity.getUid());
                        if (data != null) {
                            // Mark saved item as processed.
                            int operation = data.state;
                            // Rows with state 4 are deleted from the local table once the save
                            // succeeded.
                            if (operation == 4) {
                                // Remove deleted item.
                                operations.add(
                                        ContentProviderOperation.newDelete(
                                                Uri.withAppendedPath(
                                                        getActivityUri(),
                                                        String.valueOf(data.localId)))
                                                .build());
                            } else if (operation != 0) {
                                // Reset pending operation if the record wasn't modified meanwhile.
                                operations.add(
                                        ContentProviderOperation.newUpdate(getActivityUri())
                                                .withSelection("_id=? AND date_modify=?",
                                                        // WHERE part args
                                                        new String[] {
                                                                String.valueOf(activity.getLocalId()),
                                                                String.valueOf(activity.getModifyDate())
                                                        })
                                                .withValue("op", 0)
                                                .build());
                            }
                        }
                    }

                    // A failed local write is copied into result, so the command counts as failed
                    // even though the server save succeeded and the push time was already stored.
                    if (!operations.isEmpty()) {
                        Bundle saveReport = new ContentProviderOperationsCommand(
                                "com.zennezo.provider.feeding",
                                operations)
                                .setTag(getName())
                                .call(context);
                        boolean noErrors = Status.getStatus(saveReport) == Status.SUCCESS;
                        if (!noErrors) {
                            // Syncing failed. Don't aftereffect.
                            result.putAll(saveReport);
                        }
                    }
                }
            }
            return super.onPostExecute(result);
        }
    }

    @NonNull
    public static Map<String, LookupData> getActivityLookup(@NonNull ContentResolver contentResolver,
                                                            @NonNull Activity[] activities) {
        Map<String, LookupData> mapItemState;
        Cursor c = contentResolver.query(
                WTEFeedingContract.FeedingActivity.CONTENT_URI,
                new String[] {
                        "_id",
                        "activity_uid",
                        "import_hashcode",
                        "op",
                },
                null, null, null);
        if (c != null) {
            Set<String> uids = new HashSet<>();
            for (Activity activity : activities) {
                uids.add(activity.getUid());
            }
            mapItemState = new HashMap<>();
            try {
                while (c.moveToNext()) {
                    String uid = c.getString(1);
                    if (uids.contains(uid)) {
                        String hash = c.getString(2);
                        if (hash == null) {
                            hash = "";
                        }
                        mapItemState.put(uid, new LookupData(c.getLong(0), uid, hash, c.getInt(3)));
                    }
                }
            } finally {
                c.close();
            }
        } else {
            mapItemState = Collections.emptyMap();
        }
        return mapItemState;
    }

    /**
     * Returns the sync-adapter activity URI that all deletes and updates built by the nested
     * commands target.
     */
    public static Uri getActivityUri() {
        return activityUri;
    }

    /**
     * Due when no complete history time is stored, or when an incomplete one exists, so an
     * unfinished or resumable pull is attempted in every session. With only the complete time
     * stored, the day count from DateFormatUtils.getPassedDays2 up to now must reach 14.
     */
    public static boolean isHistoryPullDue(@NonNull SharedPreferences preferences, long userTableId, long childLocalId, long now) {
        // Don't need to pull history more often than 1 per 2 weeks.
        long passedDays = 0;
        long completePullTime = preferences.getLong(
                WTEPreferences.Feeding.Sync.getLastCompleteHistoryPullTimeKey(userTableId, childLocalId),
                Long.MIN_VALUE);
        if (completePullTime != Long.MIN_VALUE) {
            long incompletePullTime = preferences.getLong(
                    WTEPreferences.Feeding.Sync.getLastIncompleteHistoryPullTimeKey(userTableId, childLocalId),
                    Long.MIN_VALUE);
            if (incompletePullTime == Long.MIN_VALUE) {
                long lastFinalHistorySyncTime = preferences.getLong(
                        WTEPreferences.Feeding.Sync.getLastIncompleteHistoryPullTimeKey(userTableId, childLocalId),
                        Long.MIN_VALUE);
                // Both other values were read as Long.MIN_VALUE in this branch, so the maximum
                // equals the complete pull time.
                long lastHistorySyncTime = maxTime(completePullTime, incompletePullTime, lastFinalHistorySyncTime);
                passedDays = DateFormatUtils.getPassedDays2(lastHistorySyncTime, now);
            } else {
                passedDays = Integer.MAX_VALUE;
            }
        } else {
            passedDays = Integer.MAX_VALUE;
        }
        return passedDays >= 14;
    }

    /**
     * Long.MIN_VALUE marks a missing time, so it never wins against any stored value.
     */
    public static long maxTime(long v1, long v2, long v3) {
        return Math.max(Math.max(v1, v2), v3);
    }

    @NonNull
    public static SharedPreferences getPreferences(@NonNull Context context) {
        return context.getSharedPreferences("feeding_sync", Context.MODE_PRIVATE);
    }

    /**
     * Prefers the stored diff pull time and, only when it is absent, falls back to the later of
     * the complete and incomplete history times. Example: no pull time, complete 1000 and
     * incomplete 2000 give 2000; nothing stored gives Long.MIN_VALUE, which makes pullDiffForChild
     * skip the child.
     */
    public static long getLastPullTime(@NonNull SharedPreferences preferences, long userTableId, long childLocalId) {
        long time = preferences.getLong(
                // First lastSyncTime
                WTEPreferences.Feeding.Sync.getLastSyncPullTimeKey(
                        userTableId,
                        childLocalId),
                Long.MIN_VALUE);
        if (time == Long.MIN_VALUE) {
            time = Math.max(time,
                    // Try fetch time from complete history pull.
                    preferences.getLong(
                            WTEPreferences.Feeding.Sync.getLastCompleteHistoryPullTimeKey(
                                    userTableId,
                                    childLocalId),
                            Long.MIN_VALUE));

            time = Math.max(time,
                    // Try fetch time from incomplete history pull.
                    preferences.getLong(
                            WTEPreferences.Feeding.Sync.getLastIncompleteHistoryPullTimeKey(
                                    userTableId,
                                    childLocalId),
                            Long.MIN_VALUE));
        }
        return time;
    }
}
