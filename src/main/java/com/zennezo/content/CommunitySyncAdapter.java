/*
 * Runs the community sync for one account. onPerformSync turns a bit mask of sync types into an
 * ordered list of ServiceCommandWrapper objects and executes them one by one while holding a
 * process-wide lock. Each add helper appends commands for one area: messaging token, username,
 * joined groups, bookmarks, avatar, ignored users or reported messages. Several of these helpers
 * read pending local rows through SubscriptionCommandsBuilder. Sync state is broadcast locally
 * before and after the run, and the nested wrappers post-process server results, rolling back a
 * refused join or bookmark and broadcasting an operation-failed notice when the server answers
 * 403.
 */
package com.zennezo.content;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.commands.CommunityGroupActionCommand;
import com.zennezo.content.commands.CommunityTopicsActionCommand;
import com.zennezo.content.commands.SaveCommunityGroupsJoinedCommand;
import com.zennezo.content.commands.SaveCommunityTopicsBookmarkedCommand;
import com.zennezo.content.commands.SaveIgnoredUsersCommand;
import com.zennezo.content.commands.SaveReportedMessagesCommand;
import com.zennezo.content.model.DueDateGroupRecord;
import com.zennezo.content.model.community.Author;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Topic;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.Status;
import com.zennezo.net.commands.AddFirebaseMessagingTokenCommand;
import com.zennezo.net.commands.ChangeCommunityUsernameCommand;
import com.zennezo.net.commands.CommunityGroupServerActionCommand;
import com.zennezo.net.commands.CommunityIgnoreUserServerActionCommand;
import com.zennezo.net.commands.CommunityTopicBookmarkServerActionCommand;
import com.zennezo.net.commands.GetUserDataCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.GooglePlayUtils;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.AuthorCursorHelper;
import com.zennezo.utils.restorerecords.GroupsCursorHelper;
import com.zennezo.utils.restorerecords.RestoreRecord;
import com.zennezo.utils.restorerecords.TopicsCursorHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * onSyncCanceled sets mCanceled, and onPerformSync clears it in its finally block, so a cancel
 * only affects the sync that is running at that moment.
 */
public class CommunitySyncAdapter extends AbstractThreadedSyncAdapter {

    public static final String TAG = CommunitySyncAdapter.class.getName();
    /**
     * Extras key carrying the bit mask of sync types; when it is missing, onPerformSync uses
     * TYPE_ALL.
     */
    public static final String KEY_SYNC_TYPE = TAG + ".SYNC_TYPE";

    /**
     * Static, so syncs from every instance of this adapter in the process run one at a time; the
     * lock is held while commands are built and while they execute.
     */
    public static final ReentrantLock syncLock = new ReentrantLock();

    /*
     * Constants for sync type.
     */
    public static final int TYPE_MESSAGING_TOKEN = 0x0001;
    public static final int TYPE_USERNAME        = 0x0002;
    public static final int TYPE_JOINED_GROUPS   = 0x0004;
    public static final int TYPE_BOOKMARKS       = 0x0008;
    public static final int TYPE_AVATAR          = 0x0010;
    public static final int TYPE_IGNORED_USERS   = 0x0020;
    public static final int TYPE_REPORTED_MESSAGES  = 0x0040;

    /**
     * Union of all seven bits, 0x7F (127); the loops in onPerformSync and operationTypesToString
     * visit bits 0x01 through 0x40.
     */
    public static final int TYPE_ALL             = TYPE_MESSAGING_TOKEN |
                                                          TYPE_USERNAME |
                                                          TYPE_JOINED_GROUPS |
                                                          TYPE_BOOKMARKS |
                                                          TYPE_AVATAR |
                                                          TYPE_IGNORED_USERS |
                                                          TYPE_REPORTED_MESSAGES;
    /**
     * Any value outside 0..TYPE_ALL falls back to syncing everything, so -1 or 0x80 both become
     * 0x7F. A value of 0 passes through unchanged and leads to no commands being queued.
     */
    public static int normalizeSyncType(int syncType) {
        if ((syncType < 0) || (syncType > TYPE_ALL)) {
            syncType = TYPE_ALL;
        }
        return syncType;
    }

    /**
     * Operation codes that the nested wrappers send as EXTRA_OPERATION_TYPE in the
     * operation-failed broadcast.
     */
    public static final int COMUNITY_JOIN_GROUP = 1;
    public static final int COMUNITY_LEAVE_GROUP = 2;
    public static final int COMUNITY_ADD_BOOKMARK = 3;
    public static final int COMUNITY_REMOVE_BOOKMARK = 4;

    /**
     * Set up the sync adapter
     */
    public CommunitySyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initBroadcastManager(context);
    }

    public CommunitySyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, false);
        initBroadcastManager(context);
    }

    /**
     * While true, addMessagingTokenCommand queues any non-empty token without asking
     * AddFirebaseMessagingTokenCommand.requiresSync.
     */
    public boolean mForceTokenSync = true;
    public LocalBroadcastManager mBroadcastManager;
    /**
     * Set from another thread by onSyncCanceled and polled before each command; reset to false
     * when onPerformSync finishes.
     */
    public final AtomicBoolean mCanceled = new AtomicBoolean(false);

    /**
     * Called by both constructors; sendSyncStateReport depends on mBroadcastManager having been
     * set here.
     */
    public final void initBroadcastManager(@NonNull Context context) {
        mBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /**
     * True after onSyncCanceled, or when the sync thread's interrupt flag is set;
     * Thread.isInterrupted reads the flag without clearing it.
     */
    public final boolean isSyncInterrupted() {
        return mCanceled.get() || Thread.currentThread().isInterrupted();
    }

    /**
     * Only raises the flag. The command that is currently running finishes, and the loop stops
     * before starting the next one.
     */
    @Override
    public void onSyncCanceled() {
        mCanceled.set(true);
    }

    @SuppressWarnings("SameParameterValue")
    public final void addSaveReportedMessagesCommand(
            UserDataCache user, List<ServiceCommandWrapper> commands) {
        SaveReportedMessagesCommand command = new SaveReportedMessagesCommand(user.getAccount());
        // The name set here is what onPerformSync passes to WTESyncAdapter.checkStatusBundle
        // together with the command's result.
        commands.add(new ServiceCommandWrapper(command)
                .setName("SaveReportedMessagesCommand"));
    }

    @SuppressWarnings("SameParameterValue")
    public final void addSaveIgnoredUsersCommand(
            UserDataCache user, List<ServiceCommandWrapper> commands) {
        SaveIgnoredUsersCommand command = new SaveIgnoredUsersCommand(user.getAccount());
        commands.add(new ServiceCommandWrapper(command)
                .setName("SaveIgnoredUsersCommand"));
    }

    @SuppressWarnings("SameParameterValue")
    public final void addSaveBookmarkedTopicsCommand(
            AccountInfo accountInfo, List<ServiceCommandWrapper> commands) {
        SaveCommunityTopicsBookmarkedCommand command = new SaveCommunityTopicsBookmarkedCommand(accountInfo.account);
        // Queued after both bookmark passes, so it runs once the per-topic add and remove requests
        // have executed.
        commands.add(new ServiceCommandWrapper(command)
                .setName("SaveCommunityTopicsBookmarkedCommand"));
    }

    @SuppressWarnings("SameParameterValue")
    public final void addSaveJoinedGroupsCommand(
            AccountInfo accountInfo, List<ServiceCommandWrapper> commands) {
        SaveCommunityGroupsJoinedCommand command = new SaveCommunityGroupsJoinedCommand(accountInfo.account);
        // Queued after the group requests and the due-date joins, so it runs after all of them.
        commands.add(new ServiceCommandWrapper(command)
                .setName("SaveCommunityGroupsJoinedCommand"));
    }

    public final void addUserAvatarCommand(
            AccountInfo info, List<ServiceCommandWrapper> commands) {
        GetUserDataCommand command = new GetUserDataCommand(info.account);
        // Notification is enabled on this GetUserDataCommand, and it is named GetUserAvatarCommand
        // for the status check.
        command.setNotificationEnabled(true);
        commands.add(new ServiceCommandWrapper(command)
                .setName("GetUserAvatarCommand"));
    }

    public final void addMessagingTokenCommand(
            @NonNull Context context,
            @NonNull AccountInfo accountInfo, List<ServiceCommandWrapper> commands) {
        // When canUseServiceSilent returns false, nothing is queued and no token is requested.
        if (GooglePlayUtils.canUseServiceSilent(context)) {
            try {
                // Blocks the sync thread for up to two minutes. A timeout, task failure or
                // interruption throws into the catch below, is logged and queues nothing.
                String token = Tasks.await(FirebaseMessaging.getInstance().getToken(), 2, TimeUnit.MINUTES);
                // An empty or null token queues nothing. Otherwise the token is queued when
                // forced, or when requiresSync says the stored token differs.
                if (!TextUtils.isEmpty(token)
                        && (mForceTokenSync
                                || AddFirebaseMessagingTokenCommand.requiresSync(accountInfo, token))) {
                    commands.add(new FirebaseTokenSyncTask(accountInfo, token));
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to retrieve firebase messaging token", e);
            }
        }
    }

    public final void addUsernameChangeCommand(
            @NonNull Context context,
            @NonNull UserDataCache cache, List<ServiceCommandWrapper> commands) {
        // Queues a rename only when isChanged reports a change; the command sends the cached
        // screen name.
        if (ChangeCommunityUsernameCommand.isChanged(context, cache.getAccount())) {
            ChangeCommunityUsernameCommand command = new ChangeCommunityUsernameCommand(cache.getAccount(), cache.getScreenName());
            commands.add(new ServiceCommandWrapper(command)
                    .setName("ChangeCommunityUsernameCommand"));
        }
    }

    /**
     * Reads this user's joined-group rows through the builder and turns each one into a join or
     * leave server command. onPerformSync calls it twice, with state 32 and then 16, so the
     * commands for 32 are queued first.
     */
    public final void addJoinedGroupsCommands(
            @NonNull Context context,
            @NonNull AccountInfo info, int state, List<ServiceCommandWrapper> commands) {
        final Account account = info.account;
        // The query selects JoinedGroups rows whose user_id equals the account's local id.
        // setRequestState passes on the state this call was made with.
        new SubscriptionCommandsBuilder<Group>(context)
                .setUri(WTECommunityContract.JoinedGroups.CONTENT_URI)
                .setProjection(GroupsCursorHelper.COLUMNS)
                .setIdColumn("state")
                .setWhere("user_id=?")
                .setSelectionArgs(new String[] { String.valueOf(info.getLocalId()) })
                .setRequestState(state)
                .setCallback(new SubscriptionCommandsBuilder.ConvertCallback<Group>() {
                    @NonNull
                    @Override
                    public SubscriptionCommandsBuilder.SubscriptionStateCommandWrapper createCommand(
                            int flags, Group group) {
                        // Keeps only bits 0x10 and 0x20 of the row flags. For example, flags 0x11
                        // gives 0x10 (16), which means JOIN with server operation 0, while 0x21
                        // gives 0x20, which means LEAVE with operation 1. Any other result,
                        // including 0x30 or 0, also takes the LEAVE branch.
                        int requestFlags = flags & 0x30;
                        int serverOperation;
                        String commandName;
                        if (requestFlags == 16) {
                            serverOperation = 0;
                            commandName = "CommunityGroupServerActionCommand/JOIN";
                        } else {
                            serverOperation = 1;
                            commandName = "CommunityGroupServerActionCommand/LEAVE";
                        }
                        // The wrapper stores requestFlags so that its onPostExecute can tell a
                        // refused join from a refused leave.
                        SubscriptionCommandsBuilder.SubscriptionStateCommandWrapper command =
                                new GroupMembershipCommandWrapper(
                                        new CommunityGroupServerActionCommand(
                                                account, serverOperation, group, Long.MIN_VALUE),
                                        requestFlags,
                                        context,
                                        group,
                                        account);
                        command.setName(commandName);
                        return command;
                    }

                    @SuppressWarnings("ConstantConditions")
                    @NonNull
                    @Override
                    public RestoreRecord<Group> createRestoreRecord(Cursor cursor) {
                        return new GroupsCursorHelper(cursor);
                    }
                })
                .buildRequests(commands);
    }

    /**
     * Same flow as addJoinedGroupsCommands, run against the bookmarked-topics table.
     */
    public final void addBookmarkedTopicsCommands(
            @NonNull Context context,
            @NonNull AccountInfo info, int state, List<ServiceCommandWrapper> commands) {
        final Account account = info.account;
        new SubscriptionCommandsBuilder<Topic>(context)
                .setUri(WTECommunityContract.BookmarkedTopics.CONTENT_URI)
                .setProjection(TopicsCursorHelper.columnNames)
                .setIdColumn("state")
                .setWhere("user_id=?")
                .setSelectionArgs(new String[] { String.valueOf(info.getLocalId()) })
                .setRequestState(state)
                .setCallback(new SubscriptionCommandsBuilder.ConvertCallback<Topic>() {
                    @NonNull
                    @Override
                    public SubscriptionCommandsBuilder.SubscriptionStateCommandWrapper createCommand(
                            int flags, Topic topic) {
                        // Bit 0x10 alone maps to ADD with operation 0; any other combination maps
                        // to REMOVE with operation 1.
                        int requestFlags = flags & 0x30;
                        int serverOperation;
                        String commandName;
                        if (requestFlags == 16) {
                            serverOperation = 0;
                            commandName = "CommunityTopicBookmarkServerActionCommand/ADD";
                        } else {
                            serverOperation = 1;
                            commandName = "CommunityTopicBookmarkServerActionCommand/REMOVE";
                        }
                        SubscriptionCommandsBuilder.SubscriptionStateCommandWrapper command =
                                new TopicBookmarkCommandWrapper(
                                        new CommunityTopicBookmarkServerActionCommand(
                                                account, serverOperation, topic),
                                        requestFlags,
                                        getContext(),
                                        topic,
                                        account);
                        command.setName(commandName);
                        return command;
                    }

                    @NonNull
                    @Override
                    public RestoreRecord<Topic> createRestoreRecord(Cursor cursor) {
                        return new TopicsCursorHelper(getContext(), cursor);
                    }
                })
                .buildRequests(commands);
    }

    /**
     * Same flow for ignored users, filtered by getLocalUserId instead of getLocalId.
     */
    public final void addIgnoredUsersCommands(
            @NonNull Context context,
            @NonNull UserDataCache user, int state, List<ServiceCommandWrapper> commands) {
        final Account account = user.getAccount();
        new SubscriptionCommandsBuilder<Author>(context)
                .setUri(WTECommunityContract.IgnoredUsers.CONTENT_URI)
                .setProjection(AuthorCursorHelper.COLUMNS)
                .setIdColumn("state")
                .setWhere("user_id=?")
                .setSelectionArgs(new String[] { String.valueOf(user.getLocalUserId()) })
                .setRequestState(state)
                .setCallback(new SubscriptionCommandsBuilder.ConvertCallback<Author>() {
                    @NonNull
                    @Override
                    public SubscriptionCommandsBuilder.SubscriptionStateCommandWrapper createCommand(
                            int flags, Author author) {
                        int serverOperation;
                        String commandName;
                        if ((flags & 0x30) == 16) {
                            serverOperation = 0;
                            commandName = "CommunityIgnoreUserServerActionCommand/ADD";
                        } else {
                            serverOperation = 1;
                            commandName = "CommunityIgnoreUserServerActionCommand/REMOVE";
                        }
                        // Uses the plain SubscriptionStateCommandWrapper, so a 403 here triggers
                        // no rollback and no operation-failed broadcast.
                        SubscriptionCommandsBuilder.SubscriptionStateCommandWrapper command =
                                new SubscriptionCommandsBuilder.SubscriptionStateCommandWrapper(
                                        new CommunityIgnoreUserServerActionCommand(
                                                account, serverOperation, author));
                        command.setName(commandName);
                        return command;
                    }

                    @NonNull
                    @Override
                    public RestoreRecord<Author> createRestoreRecord(Cursor cursor) {
                        return new AuthorCursorHelper(getContext(), cursor);
                    }
                })
                .buildRequests(commands);
    }

    /**
     * Reads every due-date group row of the user, taking columns by position in projection order
     * (_id, user_id, due_date, state). A null cursor yields an empty list, and try-with-resources
     * closes a non-null cursor.
     */
    public static List<DueDateGroupRecord> getDueDateGroups(
            @NonNull ContentResolver resolver, long userLocalId) {
        final List<DueDateGroupRecord> items = new ArrayList<>();
        try (Cursor cursor = resolver.query(
                WTECommunityContract.DueDateGroups.CONTENT_URI,
                new String[] {
                        "_id",
                        "user_id",
                        "due_date",
                        "state"
                },
                "user_id=?",
                new String[] { String.valueOf(userLocalId) },
                null)) {
            while ((cursor != null) && cursor.moveToNext()) {
                DueDateGroupRecord group = new DueDateGroupRecord();
                group.setLocalId(cursor.getLong(0));
                group.setUserLocalId(cursor.getLong(1));
                group.setDueDate(cursor.getLong(2));
                group.setState(cursor.getInt(3));

                items.add(group);
            }
        }
        return items;
    }

    /**
     * The account parameter is used for the server command, and info supplies the local user id
     * for the query.
     */
    @SuppressWarnings("SameParameterValue")
    public final void addDueDateGroupCommands(
            Account account, @NonNull AccountInfo info, List<ServiceCommandWrapper> commands) {

        final ContentResolver contentResolver = getContext().getContentResolver();
        final List<DueDateGroupRecord> dueDateGroups =
                getDueDateGroups(contentResolver, info.getLocalId());
        for (final DueDateGroupRecord group : dueDateGroups) {
            // Only rows whose state equals 17 produce a joinDueDateGroup request; rows in any
            // other state are skipped.
            if (group.getState() == 17) {
                ServiceCommand command = CommunityGroupServerActionCommand.
                        joinDueDateGroup(account, group.getDueDate());
                // Each command gets its own row URI, made of the table URI plus the row's local
                // id, for NewsletterSubscriptionAction.
                Uri commandUri = Uri.withAppendedPath(WTECommunityContract.DueDateGroups.CONTENT_URI,
                        String.valueOf(group.getLocalId()));
                commands.add(new NewsletterSubscriptionAction(command, contentResolver, commandUri) {
                    @NonNull
                    @Override
                    public Bundle onPostExecute(@NonNull Bundle result) {
                        // Only non-success results with status code 400 or 404 are rewritten
                        // before the superclass sees them; every other result reaches
                        // super.onPostExecute unchanged.
                        Status status = Status.getStatus(result);
                        if (status != Status.SUCCESS) {
                            int statusCode = Status.getStatusCode(result);
                            // A rejected or missing group is reported as success with code 404
                            if ((statusCode == HttpURLConnection.HTTP_BAD_REQUEST)
                                    || (statusCode == HttpURLConnection.HTTP_NOT_FOUND)) {
                                status = Status.SUCCESS;
                                status.setStatus(result, HttpURLConnection.HTTP_NOT_FOUND);
                            }
                        }
                        return super.onPostExecute(result);
                    }
                });
            }
        }
    }

    /**
     * Steps in order: normalize the type, report state 0, build the command list, run the
     * commands, release the lock, then report state 1 or 2. If the user is not authorized, the
     * list stays empty and the run reports state 1.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                final ContentProviderClient provider, final SyncResult syncResult) {
        Exception error = null;
        try {
            // Blocks until any other community sync in this process has released the lock.
            syncLock.lock();
            int type = normalizeSyncType(
                    extras.getInt(KEY_SYNC_TYPE, TYPE_ALL));

            Log.d(TAG, "onPerformSync: " + account + ", type[" + type + "]=" + operationTypesToString(type));

            // State 0 is sent before any work starts, while the lock is already held.
            sendSyncStateReport(0, null);

            final Context context = getContext();
            final AccountInfo info = AccountManagerHelper.getAccountInfo(context, account);
            // Commands are appended in build order, which is also the order in which they execute.
            final List<ServiceCommandWrapper> commands = new LinkedList<>();
            final UserDataCache user = UserDataCache.from(info);
            if (user.isAuthorized()) {
                Log.d(TAG, "Try sync[" + type + "]: " + account);

                /* Add Sync Items */
                for (int i = 0x00000001; i < TYPE_ALL; i <<= 1) {
                    // type & i is either 0, which matches no case, or the single bit i. Because i
                    // runs 0x01, 0x02 up to 0x40 and the loop stops at 0x80, commands are queued
                    // in bit order; type 0x24, for example, queues joined groups before ignored
                    // users.
                    switch (type & i) {
                        case TYPE_MESSAGING_TOKEN:
                            addMessagingTokenCommand(context, info, commands);
                            break;
                        case TYPE_USERNAME:
                            addUsernameChangeCommand(context, user, commands);
                            break;
                        case TYPE_JOINED_GROUPS:
                            // State 32 requests are queued first, then state 16 requests, then
                            // due-date joins, and finally the save command.
                            addJoinedGroupsCommands(context,
                                    info,
                                    32,
                                    commands);
                            addJoinedGroupsCommands(context,
                                    info,
                                    16,
                                    commands);
                            addDueDateGroupCommands(account, info, commands);
                            addSaveJoinedGroupsCommand(info, commands);
                            break;
                        case TYPE_BOOKMARKS:
                            addBookmarkedTopicsCommands(context,
                                    info,
                                    32,
                                    commands);
                            addBookmarkedTopicsCommands(context,
                                    info,
                                    16,
                                    commands);
                            addSaveBookmarkedTopicsCommand(info, commands);
                            break;
                        case TYPE_AVATAR:
                            addUserAvatarCommand(info, commands);
                            break;
                        // Though listed before TYPE_IGNORED_USERS, this case is queued after it,
                        // because the loop reaches bit 0x40 after 0x20.
                        case TYPE_REPORTED_MESSAGES:
                            addSaveReportedMessagesCommand(user, commands);
                            break;
                        case TYPE_IGNORED_USERS:
                            addIgnoredUsersCommands(context,
                                    user,
                                    32,
                                    commands);
                            addIgnoredUsersCommands(context,
                                    user,
                                    16,
                                    commands);
                            addSaveIgnoredUsersCommand(user, commands);
                            break;
                    }
                }
            }
            // error ends up holding the last failure: the exception from the last failing command,
            // or an InterruptedException if the run was cut short.
            error = null;
            Iterator<ServiceCommandWrapper> it = commands.iterator();
            while (it.hasNext()) {
                ServiceCommandWrapper command = it.next();
                try {
                    // Checked before every command, so a cancel or interrupt stops the run between
                    // commands and skips all remaining ones.
                    if (!isSyncInterrupted()) {
                        // Runs the command synchronously on the sync thread. Anything thrown by
                        // execute or by checkStatusBundle goes to the catch below.
                        WTESyncAdapter.checkStatusBundle(command.execute(context), command.getName());
                    } else {
                        error = new InterruptedException("Community sync operation is interrupted");
                        Log.e(TAG, "", error);
                        break;
                    }
                } catch (Exception e) {
                    // The failure is recorded in syncResult, and the loop continues with the next
                    // command.
                    handleSyncException(syncResult, error = e); // Errors
                }
            }

            Log.d(TAG, "onStopSync[" + type + "]: " + account);
        } finally {
            // Clearing the flag here lets the next sync on this adapter start uncanceled, even if
            // this run ended by exception.
            mCanceled.set(false);
            syncLock.unlock();
        }
        // Sent after the lock is released, so another waiting sync may already have begun. It is
        // skipped if the body threw.
        reportSyncResult(error);
    }

    public final void handleSyncException(@NonNull final SyncResult syncResult, @NonNull final Exception error) {
        WTESyncAdapter.handleSyncException(TAG, syncResult, error);
    }

    /**
     * Sends state 1 when error is null and 2 otherwise.
     */
    public final void reportSyncResult(@Nullable Exception error) {
        sendSyncStateReport(error == null ? 1 : 2, error);
    }

    /**
     * The broadcast is local to the app. The state goes under com.zennezo.SYNC_REPORT_STATE, and
     * the exception, possibly null, goes under EXTRA_SYNC_EXCEPTION_SERIALIZABLE.
     */
    public final void sendSyncStateReport(int state, @Nullable Exception error) {
        final Intent intent = new Intent(ZenneZoConfig.Intent.ACTION_SYNC_STATE_REPORT_COMMUNITY);
        intent.putExtra("com.zennezo.SYNC_REPORT_STATE", state);
        intent.putExtra(ZenneZoConfig.Sync.EXTRA_SYNC_EXCEPTION_SERIALIZABLE, error);

        mBroadcastManager.sendBroadcast(intent);
    }

    public static void reportOperationFailed(@NonNull Context context, int requestType) {
        sendOperationFailedBroadcast(context, requestType);
    }

    /**
     * EXTRA_ERROR_CODE is always 403, and the wrappers in this class call this only after a 403
     * result. EXTRA_OPERATION_TYPE carries one of the COMUNITY_ codes.
     */
    public static void sendOperationFailedBroadcast(@NonNull Context context, int requestType) {
        final Intent intent = new Intent(ZenneZoConfig.Intent.ACTION_COMMUNITY_OPERATION_FAILED);
        intent.putExtra("EXTRA_ERROR_CODE", HttpURLConnection.HTTP_FORBIDDEN);
        intent.putExtra("EXTRA_OPERATION_TYPE", requestType);

        LocalBroadcastManager
                .getInstance(context)
                .sendBroadcast(intent);
    }

    /**
     * Builds a log label by visiting bits 0x01 through 0x40. Every set bit adds its name and a
     * trailing comma-space, so 0x05 gives "MESSAGING_TOKEN, JOINED_GROUPS, " and 0 gives an empty
     * string. Bits above 0x40 are never visited.
     */
    public static String operationTypesToString(int type) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0x00000001; i < TYPE_ALL; i <<= 1) {
            if ((type & i) != 0) {
                switch (i) {
                    case TYPE_MESSAGING_TOKEN:
                        builder.append("MESSAGING_TOKEN");
                        break;
                    case TYPE_USERNAME:
                        builder.append("USERNAME");
                        break;
                    case TYPE_JOINED_GROUPS:
                        builder.append("JOINED_GROUPS");
                        break;
                    case TYPE_BOOKMARKS:
                        builder.append("BOOKMARKS");
                        break;
                    case TYPE_AVATAR:
                        builder.append("AVATAR");
                        break;
                    case TYPE_IGNORED_USERS:
                        builder.append("IGNORED_USERS");
                        break;
                    case TYPE_REPORTED_MESSAGES:
                        builder.append("REPORTED_MESSAGES");
                        break;
                    default:
                        builder.append("UNKNOWN");
                        break;
                }

                builder.append(", ");
            }
        }
        return builder.toString();
    }

    /**
     * Post-processes a group join or leave request. flags starts as the 0x10 or 0x20 request bits
     * passed in at construction.
     */
    public static final class GroupMembershipCommandWrapper
            extends SubscriptionCommandsBuilder.SubscriptionStateCommandWrapper {

        public final Context context;
        public final Account account;
        public final Group group;
        public int flags;

        public GroupMembershipCommandWrapper(
                @NonNull ServiceCommand command,
                int type,
                @NonNull Context context,
                @NonNull Group group,
                @NonNull Account account) {
            super(command);
            this.account = account;
            this.context = context;
            this.flags = type;
            this.group = group;
        }

        @Override
        public Bundle onPostExecute(@NonNull Bundle result) {
            Bundle resultBundle = super.onPostExecute(result);
            // Acts only on a non-success result whose status code is 403. Either way, the bundle
            // returned is the one from the superclass.
            if ((Status.getStatus(result) != Status.SUCCESS) &&
                    (Status.getStatusCode(result) == HttpURLConnection.HTTP_FORBIDDEN)) {
                int type;
                // For a refused join, a leave command is submitted and COMUNITY_JOIN_GROUP is
                // reported. For a refused leave, flags becomes 20 and COMUNITY_LEAVE_GROUP is
                // reported.
                if ((flags & 0x30) == 16) {
                    type = COMUNITY_JOIN_GROUP;
                    // Silently try to leave this group
                    CommunityGroupActionCommand.leave(account, group, true)
                            .submit(context, null);
                } else {
                    type = COMUNITY_LEAVE_GROUP;
                    flags = 20;
                }
                CommunitySyncAdapter.reportOperationFailed(context, type);
            }
            return resultBundle;
        }
    }

    /**
     * Same pattern for topic bookmarks. A refused ADD submits a removeBookmark command and reports
     * COMUNITY_ADD_BOOKMARK; a refused REMOVE sets flags to 20 and reports
     * COMUNITY_REMOVE_BOOKMARK.
     */
    public static final class TopicBookmarkCommandWrapper
            extends SubscriptionCommandsBuilder.SubscriptionStateCommandWrapper {

        public final Context context;
        public final Account account;
        public final Topic topic;
        public int flags;

        public TopicBookmarkCommandWrapper(
                @NonNull ServiceCommand command,
                int type,
                @NonNull Context context,
                @NonNull Topic topic,
                @NonNull Account account) {
            super(command);
            this.account = account;
            this.context = context;
            this.flags = type;
            this.topic = topic;
        }

        @Override
        public Bundle onPostExecute(@NonNull Bundle result) {
            Bundle resultBundle = super.onPostExecute(result);
            // Like the group wrapper, this acts only on a non-success 403 and always returns the
            // superclass bundle.
            if ((Status.getStatus(result) != Status.SUCCESS) &&
                    (Status.getStatusCode(result) == HttpURLConnection.HTTP_FORBIDDEN)) {
                int type;
                if ((flags & 0x30) == 16) {
                    type = COMUNITY_ADD_BOOKMARK;
                    // Try to remove bookmark from this topic
                    CommunityTopicsActionCommand.removeBookmark(account, topic)
                            .submit(context, null);
                } else {
                    type = COMUNITY_REMOVE_BOOKMARK;
                    flags = 20;
                }
                CommunitySyncAdapter.reportOperationFailed(context, type);
            }
            return resultBundle;
        }
    }

    /**
     * Keeps the account and token so that a successful upload can be stored as the last synced
     * token for that account.
     */
    public static class FirebaseTokenSyncTask extends ServiceCommandWrapper {

        public final AccountInfo accountInfo;
        public final String token;

        public FirebaseTokenSyncTask(@NonNull AccountInfo accountInfo, @NonNull String token) {
            super(new AddFirebaseMessagingTokenCommand(
                    accountInfo.account, accountInfo.getUserId(), token));
            this.accountInfo = accountInfo;
            this.token = token;
            setName("AddFirebaseMessagingTokenCommand");
        }

        @NonNull
        @Override
        public Bundle onPostExecute(@NonNull Bundle result) {
            // Only SUCCESS stores the token; any other status leaves the stored token untouched.
            // The bundle is returned as-is, without calling the superclass.
            if (Status.getStatus(result) == Status.SUCCESS) {
                AddFirebaseMessagingTokenCommand.setLastSyncedToken(accountInfo, token);
            }
            return result;
        }
    }
}
