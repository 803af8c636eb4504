/*
 * Runs a community sync pass for one account. onPerformSync reads the payload bits from the extras
 * and checks that the account settings allow syncing and that consent is granted. It then builds a
 * queue of ContextRequest commands, partly through the queue helpers, and runs them in order. A
 * process-wide lock keeps passes from overlapping, and a cancel flag set by onSyncCanceled is
 * polled between commands. Local broadcasts report when a pass starts and how it ends, and a
 * failed command is recorded in the SyncResult without stopping the commands after it.
 */
package app.sync2;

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
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zennezo.content.commands.SaveGroupsCommand;
import com.zennezo.content.commands.SaveIgnoredUsersCommand;
import com.zennezo.content.commands.SaveReportedMessagesCommand;
import com.zennezo.content.commands.SaveTopicsCommand;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.MiscHelpers;
import com.zennezo.utils.restorerecords.AuthorCursorHelper;
import com.zennezo.utils.restorerecords.GroupsCursorHelper;
import com.zennezo.utils.restorerecords.TopicsCursorHelper;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.ads2.Stats;
import app.community.GroupMembershipCommand;
import app.community.UpdateAliasCommand;
import app.community.UserProfileRequest;
import app.consent.util.IntentActions;
import app.consent.util.SyncExtras;
import app.consent2.MultiHandler;
import app.consent4.ConsentStore;
import app.feed.model.AccountSettings;
import consent.webview.BootstrapHelper;
import sync.ContextHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each TYPE_ constant is a distinct single bit, from 0x1 to 0x40, so a SYNC_TYPE_KEY value can
 * combine them; all seven together make 0x7f.
 */
public final class CommunitySyncAdapter extends AbstractThreadedSyncAdapter implements ContextHolder {
    /** Payload sync types in bundle. We assume that type may contain combination of values */
    public static final String SYNC_TYPE_KEY = CommunitySyncAdapter.class.getName() + ".SYNC_TYPE";

    /**
     * Payload synchronization types
     */
    /*package*/ static final int TYPE_FIREBASE                    = 0x1;
    /*package*/ static final int TYPE_NOTIFICATIONS_JOINED_GROUPS = 0x4;
    /*package*/ static final int TYPE_NOTIFICATIONS_BOOKMARKED_TOPICS = 0x8;
    /*package*/ static final int TYPE_AVATAR_REFRESH              = 0x10;
    /*package*/ static final int TYPE_NOTIFICATIONS_IGNORED_USERS = 0x20;
    /*package*/ static final int TYPE_ALIASES_UPDATE              = 0x2;
    /*package*/ static final int TYPE_NOTIFICATIONS_REPORTED_ENTITIES = 0x40;

    /**
     * Static, so it serializes passes across every adapter instance in the process; a second
     * onPerformSync waits in lock() until the first releases it in its finally block.
     */
    public static final ReentrantLock SYNC_LOCK = new ReentrantLock();

    /**
     * Sends the start and finish ACTION_SYNC_REPORT intents for each pass.
     */
    public final LocalBroadcastManager broadcaster;
    /**
     * Set by onSyncCanceled on another thread and read before each command; reset to false in the
     * finally block of every pass, so a cancel raised during one pass is cleared once that pass
     * ends.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public CommunitySyncAdapter(Context ctx) {
        super(ctx, true);
        this.broadcaster = LocalBroadcastManager.getInstance(ctx.getApplicationContext());
    }

    @Override
    public final void onPerformSync(Account account,
                              Bundle extras,
                              String authority,
                              ContentProviderClient provider,
                              SyncResult syncResult)
    {
        final LocalBroadcastManager broadcaster = this.broadcaster;
        final AtomicBoolean cancelled = this.cancelled;
        final ReentrantLock syncLock = SYNC_LOCK;
        final Context ctx;
        Exception error = null;
        try {
            syncLock.lock();

            // A missing key yields all seven bits (0x7f = 127), so a sync requested without extras
            // runs every payload type.
            int type = extras.getInt(SYNC_TYPE_KEY, TYPE_FIREBASE |
                    TYPE_NOTIFICATIONS_JOINED_GROUPS
                    | TYPE_NOTIFICATIONS_BOOKMARKED_TOPICS
                    | TYPE_AVATAR_REFRESH
                    | TYPE_NOTIFICATIONS_IGNORED_USERS
                    | TYPE_ALIASES_UPDATE
                    | TYPE_NOTIFICATIONS_REPORTED_ENTITIES);

            // Values below zero or above 0x7f fall back to every type. A value of 0 passes this
            // check and queues nothing, and an in-range value such as 0x5 keeps only its own bits
            // (Firebase and joined groups).
            if (type < 0 || type > (TYPE_FIREBASE
                    | TYPE_NOTIFICATIONS_JOINED_GROUPS
                    | TYPE_NOTIFICATIONS_BOOKMARKED_TOPICS
                    | TYPE_AVATAR_REFRESH
                    | TYPE_NOTIFICATIONS_IGNORED_USERS
                    | TYPE_ALIASES_UPDATE
                    | TYPE_NOTIFICATIONS_REPORTED_ENTITIES))
            {
                type = TYPE_FIREBASE
                        | TYPE_NOTIFICATIONS_JOINED_GROUPS
                        | TYPE_NOTIFICATIONS_BOOKMARKED_TOPICS
                        | TYPE_AVATAR_REFRESH
                        | TYPE_NOTIFICATIONS_IGNORED_USERS
                        | TYPE_ALIASES_UPDATE
                        | TYPE_NOTIFICATIONS_REPORTED_ENTITIES;
            }

            // State 0 announces that a pass has started, with a null error; receivers see state 1
            // or 2 after the lock is released.
            Intent pendingIntent = new Intent(IntentActions.ACTION_SYNC_REPORT);
            pendingIntent.putExtra("com.zennezo.SYNC_REPORT_STATE", 0);
            pendingIntent.putExtra(SyncExtras.EXTRA_ERROR, (Serializable) null);
            broadcaster.sendBroadcast(pendingIntent);

            ctx = getContext();
            final AccountProfile profile = AccountUtil.createProfile(ctx, account);
            final LinkedList<ContextRequest> commands = new LinkedList<>();
            final AccountSettings settings = AccountSettings.fromStore(profile);
            final String token = settings.token;
            // Syncing needs settings.shouldSync(1) and, with a non-empty token, a consent state of
            // exactly Boolean.TRUE. A null or false state or an empty token leaves the queue
            // empty, and the pass still ends with a state 1 broadcast.
            boolean shouldSync = settings.shouldSync(1);
            if (shouldSync) {
                // commands are queued only when the consent check passes
                shouldSync = false;
                if (!TextUtils.isEmpty(token)) {
                    BootstrapHelper.ensureInitialized(ctx);
                    Boolean status = ConsentStore.instance.fetchConsentState(ctx, account, token);
                    shouldSync = Boolean.TRUE.equals(status);
                }
            }

            if (shouldSync) {
                // i walks 1, 2, 4 up to 0x40 and stops at 0x80, so type & i is either 0, which
                // matches no case, or the bit itself. Commands are therefore queued in bit order:
                // Firebase, aliases, joined groups, bookmarked topics, avatar, ignored users,
                // reported entities. For type 0x5, i=1 queues Firebase, i=2 gives 0 and i=4 queues
                // groups.
                for (int i = 0x1; i < 0x7f; i = i << 1) {
                    switch (type & i) {
                        case TYPE_FIREBASE: {
                            queueFirebaseCommand(ctx, profile, commands);
                            break;
                        }

                        case TYPE_NOTIFICATIONS_JOINED_GROUPS: {
                            // Rows for state 32 are queued before rows for state 16, followed by
                            // the due-date commands and then SaveGroupsCommand, so the save comes
                            // after every group update in this block.
                            queueGroupsSync(ctx, profile, 32, commands);
                            queueGroupsSync(ctx, profile, 16, commands);
                            queueDueDateCommands(account, profile, commands);
                            ContextRequest request = new ContextRequest(new SaveGroupsCommand(
                                    profile.account, Integer.MAX_VALUE, 0), null);
                            request.tag = "SaveCommunityGroupsJoinedCommand";
                            commands.add(request);
                            break;
                        }

                        case TYPE_NOTIFICATIONS_BOOKMARKED_TOPICS: {
                            // Same order as the groups block: state 32 rows, then state 16 rows,
                            // then the SaveTopicsCommand.
                            queueTopicsSync(ctx, profile, 32, commands);
                            queueTopicsSync(ctx, profile, 16, commands);
                            ContextRequest request = new ContextRequest(new SaveTopicsCommand(
                                    profile.account, Integer.MAX_VALUE, 0), null);
                            request.tag = "SaveCommunityTopicsBookmarkedCommand";
                            commands.add(request);
                            break;
                        }

                        case TYPE_AVATAR_REFRESH: {
                            UserProfileRequest avatarRequest = new UserProfileRequest(profile.account);
                            avatarRequest.notify = true;
                            ContextRequest request = new ContextRequest(avatarRequest, null);
                            request.tag = "GetUserAvatarCommand";
                            commands.add(request);
                            break;
                        }

                        case TYPE_NOTIFICATIONS_IGNORED_USERS: {
                            // Ignored users are keyed by settings.userId and settings.account
                            // rather than by the profile, unlike the group and topic queues.
                            queueAuthorSync(ctx, settings, 32, commands);
                            queueAuthorSync(ctx, settings, 16, commands);
                            ContextRequest request = new ContextRequest(
                                    new SaveIgnoredUsersCommand(settings.account), null);
                            request.tag = "SaveIgnoredUsersCommand";
                            commands.add(request);
                            break;
                        }
                        case TYPE_ALIASES_UPDATE: {
                            // A separate profile is built for settings.account to read the
                            // uunm_is_dirty flag. The alias command is queued only when that flag
                            // is true, so nothing is sent when the flag was never stored.
                            AccountProfile p = AccountUtil.createProfile(ctx, settings.account);
                            boolean dirty = p.getBoolean(p.account, "uunm_is_dirty", false);
                            if (dirty) {
                                ContextRequest request = new ContextRequest(
                                        new UpdateAliasCommand(settings.account, settings.screenName), null);
                                request.tag = "ChangeCommunityUsernameCommand";
                                commands.add(request);
                            }
                            break;
                        }
                        case TYPE_NOTIFICATIONS_REPORTED_ENTITIES: {
                            ContextRequest request = new ContextRequest(
                                    new SaveReportedMessagesCommand(settings.account), null);
                            request.tag = "SaveReportedMessagesCommand";
                            commands.add(request);
                            break;
                        }
                    }
                }
            }

            // Commands run one at a time in queue order. Cancellation or thread interruption is
            // checked before each one; once either is seen, the remaining commands are skipped and
            // the pass ends with an InterruptedException as its error.
            for (ContextRequest command : commands) {
                final boolean cancelled_ = cancelled.get()
                        || Thread.currentThread().isInterrupted();
                if (cancelled_) {
                    error = new InterruptedException("Community sync operation is interrupted");
                    Log.e("t6.g", "", error);
                    break;
                }

                try {
                    // A failure thrown by either call is recorded in syncResult and kept as error,
                    // and the loop moves on to the next command; if several fail, error holds the
                    // last one.
                    Bundle result = command.execute3(ctx);
                    WteSyncAdapter.checkCommandResult(result, command.getTag());
                } catch (Exception ex) {
                    error = ex;
                    WteSyncAdapter.recordSyncError("t6.g", syncResult, ex);
                }
            }
        } finally {
            // Runs even when an exception escapes the pass, so the flag is cleared and the lock
            // released; such an exception also skips the final broadcast below.
            cancelled.set(false);
            syncLock.unlock();
        }

        Intent intent = new Intent(IntentActions.ACTION_SYNC_REPORT);
        // State 1 means no executed command threw an error, and state 2 means at least one failed
        // or the pass was cancelled; the error travels as the EXTRA_ERROR value.
        intent.putExtra("com.zennezo.SYNC_REPORT_STATE", error == null ? 1 : 2);
        intent.putExtra(SyncExtras.EXTRA_ERROR, error);
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public final void onSyncCanceled() {
        // Only sets the flag. A command that is already running is not interrupted, and the pass
        // stops before the next one.
        this.cancelled.set(true);
    }

    /**
     * Loads the user's joined-group rows through RecordListLoader, filtered on user_id equal to
     * the profile row id, and hands it the queue to append to. rowId gets state | 1, so 32 becomes
     * 33 and 16 becomes 17. The method is static because its MultiHandler is built from the
     * context, while the topic handler takes the adapter.
     */
    public static void queueGroupsSync(
            Context ctx,
            AccountProfile profile,
            int state,
            LinkedList<ContextRequest> commands)
    {
        RecordListLoader loader = new RecordListLoader(ctx);
        loader.uri = JoinedGroupsContract.contentUri;
        loader.projection = GroupsCursorHelper.COLUMNS;
        loader.idColumn = "state";
        loader.selection = "user_id=?";
        loader.selectionArgs = new String[] {String.valueOf(profile.getRowId())};
        loader.rowId = state | 1;
        loader.factory = new MultiHandler(23, profile.account, ctx);
        loader.loadRecords(commands);
    }

    /**
     * Same shape as queueGroupsSync but for bookmarked topics, with a MultiHandler bound to this
     * adapter.
     */
    public final void queueTopicsSync(
            Context ctx,
            AccountProfile profile,
            int state,
            LinkedList<ContextRequest> commands)
    {
        RecordListLoader loader = new RecordListLoader(ctx);
        loader.uri = BookmarkedTopicsContract.contentUri;
        loader.projection = TopicsCursorHelper.columnNames;
        loader.idColumn = "state";
        loader.selection = "user_id=?";
        loader.selectionArgs = new String[] {String.valueOf(profile.getRowId())};
        loader.rowId = state | 1;
        loader.factory = new MultiHandler(this, 26, profile.account, false);
        loader.loadRecords(commands);
    }

    /**
     * Same shape again for ignored users, filtered on settings.userId, with a MiscHelpers factory
     * bound to this adapter.
     */
    public final void queueAuthorSync(
            Context ctx,
            AccountSettings settings,
            int state,
            LinkedList<ContextRequest> commands)
    {
        RecordListLoader loader = new RecordListLoader(ctx);
        loader.uri = IgnoredUsersContract.contentUri;
        loader.projection = AuthorCursorHelper.COLUMNS;
        loader.idColumn = "state";
        loader.selection = "user_id=?";
        loader.selectionArgs = new String[] {String.valueOf(settings.userId)};
        loader.rowId = state | 1;
        loader.factory = new MiscHelpers(26, this, settings.account);
        loader.loadRecords(commands);
    }


    /**
     * Queues a device-registration wrapper only when Play services are available and both the
     * messaging token and the installation id are non-empty. Each await blocks the sync thread for
     * up to two minutes. A timeout, failure or interruption is logged and leaves the queue
     * unchanged, so the rest of the pass continues.
     */
    public static void queueFirebaseCommand(
            Context ctx,
            AccountProfile profile,
            LinkedList<ContextRequest> commands)
    {
        if (CommonUtils.isGooglePlayServicesAvailable2(ctx)) {
            try {
                String token = Tasks.await(FirebaseMessaging.getInstance().getToken(),
                        2, TimeUnit.MINUTES);
                String iid = Tasks.await(FirebaseInstallations.getInstance().getId(),
                        2, TimeUnit.MINUTES);

                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(iid)) {
                    commands.add(new DeleteRecordWrapper(profile, token, iid));
                }
            } catch (Exception ex) {
                Log.e("t6.g", "Unable to retrieve firebase data", ex);
            }
        }
    }

    /**
     * Reads every due-date row for the user into memory and closes the cursor before anything is
     * queued. A null cursor queues nothing.
     */
    public final void queueDueDateCommands(
            Account account,
            AccountProfile profile,
            LinkedList<ContextRequest> commands)
    {
        final ContentResolver resolver = getContext().getContentResolver();
        final long userId = profile.getRowId();
        final ArrayList<Stats> records = new ArrayList<Stats>();

        Cursor c = resolver.query(DueDateGroupsContract.contentUri,
                new String[]{
                        "_id",
                        "user_id",
                        "due_date",
                        "state"
                },
                "user_id=?",
                new String[] {String.valueOf(userId)}, null);

        if (c != null) {
            try {
                while (c.moveToNext()) {
                    Stats r = new Stats();
                    r.id = c.getLong(0);
                    r.userId = c.getLong(1);
                    r.dueDate = c.getLong(2);
                    r.state = c.getInt(3);
                    records.add(r);
                }
            } finally {
                c.close();
            }
        }

        for (Stats r : records) {
            // Only rows with state 17 are sent; 17 is 16 | 1, the same value queueGroupsSync sets
            // as rowId for state 16. Each command is wrapped with the row's own URI, which is the
            // contract URI with _id appended.
            if (r.state == 17) {
                GroupMembershipCommand command =
                    new GroupMembershipCommand(account, 4, null, r.dueDate);
                Uri recordUri = Uri.withAppendedPath(DueDateGroupsContract.contentUri,
                        String.valueOf(r.id));
                commands.add(new ResponseStatusRequest(command, resolver, recordUri));
            }
        }
    }

}
