/*
 * Synchronizes a signed-in user's profile, children, memory records, trying-to-conceive entries,
 * newsletter subscriptions and orphan consent snapshots between the local content provider and
 * remote user-service commands. onPerformSync holds a process-wide lock and runs a user status
 * check. When the account has no auth token it also tries a skipped/migration command; with a
 * token and a user uid it runs syncUser and then syncUserAdditional. Each record kind follows the
 * same path: read local rows with a dirty flag, fetch the remote user, pair local with remote
 * entries through a matcher, classify each dirty pair with a compare method, and queue one
 * ServiceCommandWrapper per pair. executeCommands runs a queue in order and stops at the first
 * failure, merging every response's change status into one UserInsertHelper.Status that is
 * announced when the sync ends, while errors collect in an ErrorHolder and are broadcast with the
 * final state.
 */
package com.zennezo.content;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContentResolverCompat;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.WTEPreferences;
import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.commons.net.AuthenticationException;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshotCursorHelper;
import com.zennezo.content.commands.ChangeHealingModeCommand;
import com.zennezo.content.commands.InsertCommand;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.EmailSubscriptionStatus;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.NLSubscriptionRecord;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.content.model.User;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ChangeUserEmailSubscriptionV2Command;
import com.zennezo.net.commands.ChildV2ServerActionCommand;
import com.zennezo.net.commands.ChildrenMatcher;
import com.zennezo.net.commands.StoredRecords;
import com.zennezo.net.commands.GetChildrenUidsCommand;
import com.zennezo.net.commands.GetRemoteUserV2Command;
import com.zennezo.net.commands.GetUserStatusCommand;
import com.zennezo.net.commands.GetUserV2Command;
import com.zennezo.net.commands.InitSkippedMigrateUserV2Command;
import com.zennezo.net.commands.MemoryRecordV2ServerActionCommand;
import com.zennezo.net.commands.MemoryRecordsMatcher;
import com.zennezo.net.commands.TryingToConceiveMatcher;
import com.zennezo.net.commands.UnsubscribeEmailsCommand;
import com.zennezo.net.commands.UpdateTryingToConceiveV2ServerCommand;
import com.zennezo.net.commands.UpdateUserV2Command;
import com.zennezo.net.commands.UserInsertHelper;
import com.zennezo.net.commands.UserServiceV2EntryBaseCommand;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.ChildCursorHelper;
import com.zennezo.utils.restorerecords.MemoryRecordCursorHelper;
import com.zennezo.utils.restorerecords.RestoreRecord;
import com.zennezo.utils.restorerecords.TryingToConceiveCursorHelper;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Sync adapter whose static helpers classify and pair records, and whose nested
 * ServiceCommandWrapper subclasses finish each remote or local step by writing back the local row
 * and recording which parts of the account changed.
 */
public class WTESyncAdapter extends AbstractThreadedSyncAdapter {
    public static final String CLASS_NAME = WTESyncAdapter.class.getName();
    /**
     * Shared by all instances so each adapter gets a distinct syncTag suffix: the first instance
     * gets 0, the next 1, and so on.
     */
    public static final AtomicInteger INSTANCE_COUNTER = new AtomicInteger(0);
    /**
     * Static, so at most one onPerformSync runs at a time in the process however many adapters
     * exist; it is taken at the start of onPerformSync and released in its finally block.
     */
    public static final ReentrantLock SYNC_LOCK = new ReentrantLock();
    /**
     * Set by onSyncCanceled and read by isSyncCancelled between records and commands;
     * onPerformSync clears it in its finally block so one cancel does not carry into the next
     * sync.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Built once at class load; each is a cursor helper's projection with that table's sync status
     * column appended last, which queryRestoreRecords then looks up by name to fill the dirty
     * flags.
     */
    public static final String[] CHILD_PROJECTION = buildChildProjection();
    public static final String[] MEMORY_RECORD_PROJECTION = buildMemoryRecordProjection();
    public static final String[] TRYING_TO_CONCEIVE_PROJECTION = buildTryingToConceiveProjection();
    /**
     * Log tag unique per instance, set in initSyncState and also passed to handleSyncException
     * when errors are counted.
     */
    public String syncTag;
    /**
     * Used by broadcastSyncState to report the start and end of each sync within the app.
     */
    public LocalBroadcastManager localBroadcastManager;


    /**
     * Consent snapshot type values passed to loadConsentSnapshots as the type column filter;
     * typeName turns them into log labels.
     */
    private static final int USER_CREATE = 0;
    private static final int PROFILE_UPDATE_CHILD = 1;
    private static final int TRYING_TO_CONCEIVE = 2;

    /**
     * Results of compareChildren. The non-negative values are also handed as action codes to
     * ChildV2ServerActionCommand through ChildServerAction, and ChildServerAction.onPostExecute
     * switches on them, so renumbering changes what the server is asked to do. Negative values are
     * handled locally in syncChildren.
     */
    private static final int CHILD_SKIP = -5;
    private static final int CHILD_LOCAL_OLDER = -4;
    private static final int CHILD_RECORDS_ARE_EQUALS = -3;
    private static final int CHILD_ON_SERVER_REMOVED = -2;
    private static final int CHILD_LOCAL_WITHOUT_IDS = -1;
    private static final int CHILD_LOCAL_ONLY = 0;
    private static final int CHILD_REMOTE_NEWER = 1;
    private static final int CHILD_ON_SERVER_ADDED = 2;
    private static final int CHILD_MATCH_BY_PREGNANCY_ID = 3;
    private static final int CHILD_LOCAL_WTE = 4;
    private static final int CHILD_MATCH_BY_CHILD_ID = 5;
    private static final int CHILD_REMOTE_BIRTH = 6;

    /**
     * Results of compareMemoryRecords. Non-negative values are passed on as action codes to
     * MemoryRecordV2ServerActionCommand via MemoryRecordServerAction; negative ones are handled
     * locally in syncMemoryRecords.
     */
    private static final int MEMORY_RECORD_SKIP = -5;
    private static final int MEMORY_RECORD_LOCAL_OLDER = -4;
    private static final int MEMORY_RECORD_ARE_EQUALS = -3;
    private static final int MEMORY_RECORD_ON_SERVER_REMOVED = -2;
    private static final int MEMORY_RECORD_LOCAL_WITHOUT_IDS = -1;
    private static final int MEMORY_RECORD_LOCAL_ONLY = 0;
    private static final int MEMORY_RECORD_LOCAL_WTE = 1;
    private static final int MEMORY_RECORD_LOCAL_NOT_DELETED = 2;

    /**
     * compareTryingToConceive returns only these two values; any other value reaching the switch
     * in syncTryingToConceive throws UnsupportedOperationException.
     */
    private static final int TRYING_TO_CONCEIVE_LOCAL_OLDER = -6;
    private static final int TRYING_TO_CONCEIVE_ARE_EQUALS = -3;

    /**
     * Both constructors end with initSyncState, so syncTag and the broadcast manager are set
     * before any sync runs.
     */
    public WTESyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initSyncState(context);
    }

    /**
     * Passes false to the superclass whatever allowParallelSyncs is, so parallel syncs are not
     * enabled for this adapter; SYNC_LOCK also serializes syncs within the process.
     */
    public WTESyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, false);
        initSyncState(context);
    }

    /**
     * A record whose healing is inactive counts as complete. One with healing active also needs
     * the user-reported healing flag and a time of loss other than the Long.MIN_VALUE sentinel.
     * compareMemoryRecords uses this to choose LOCAL_WTE over a plain dirty-flag reset for records
     * that are not user-reported memories.
     */
    public static boolean isMemoryRecordComplete(@NonNull MemoryRecord record) {
        return !record.isHealingActive() ||
                (record.isUserHealingReported() && record.getTimeOfLoss() != Long.MIN_VALUE);
    }

    /**
     * True only when both the server pregnancy uid and the server child uid are non-empty. A
     * remote record failing this is classified LOCAL_WITHOUT_IDS; a local one failing it has ids
     * copied from its remote match.
     */
    public static boolean hasServerParentIds(@NonNull MemoryRecord record) {
        return !TextUtils.isEmpty(record.getServerPregnancyUid())
                && !TextUtils.isEmpty(record.getServerChildUid());
    }

    /**
     * A user-reported memory needs the reported flag, a non-empty name and a date other than
     * Long.MIN_VALUE. Such records are sent to the server as LOCAL_ONLY or LOCAL_NOT_DELETED,
     * depending on whether they already hold a server uid.
     */
    public static boolean isUserReportedMemory(@NonNull MemoryRecord record) {
        return record.isUserMemoryReported()
                && !TextUtils.isEmpty(record.getName())
                && record.getDateToRemember() != Long.MIN_VALUE;
    }

    public static boolean hasServerUid(@NonNull MemoryRecord record) {
        return !TextUtils.isEmpty(record.getServerUid());
    }

    /**
     * Either a numeric server id other than -1 or a non-empty server uid is enough.
     * compareChildren applies this to both sides to decide whether ids must be migrated.
     */
    public static boolean hasServerId(@NonNull Child child) {
        return child.getServerId() != -1L
                || !TextUtils.isEmpty(child.getServerUid());
    }

    /**
     * -1 is the unset marker for numeric server ids, here as in hasServerId and
     * resetUnknownBabyGender.
     */
    public static boolean isServerIdSet(long id) {
        return id != -1L;
    }

    /**
     * Classifies a local child against its matched remote child and may change the local object.
     * It copies a reported birth from the remote and migrates server ids, then runs itself once
     * more, turning an exact match after migration into LOCAL_OLDER so the local row gets
     * overwritten. The second pass cannot recurse again, because local then has ids and the birth
     * flag. Example: local is inactive, has no ids and no reported birth; remote is active with a
     * uid and a reported birth. After copying, if the objects still differ, local is inactive and
     * remote active with a birth, giving REMOTE_BIRTH.
     */
    @VisibleForTesting
    public static int compareChildren(@NonNull Child local, @Nullable Child remote) {
        // Checked first so that a remote child without ids never has its empty ids copied into the
        // local child further down.
        if (remote != null && !hasServerId(remote)) {
            // Remote child has no server ids
            return CHILD_LOCAL_WITHOUT_IDS;
        }
        if (local.equals(remote)) {
            // Even ids are equal
            return CHILD_RECORDS_ARE_EQUALS;
        }
        // No remote match: a reported birth without server ids is LOCAL_WTE. A local child that
        // has ids is taken as removed on the server and is deleted locally. Anything else is
        // LOCAL_ONLY.
        if (remote == null) {
            // Check local child
            if (!hasServerId(local) && local.isReportedBirth()) {
                return CHILD_LOCAL_WTE;
            } else {
                return hasServerId(local) ? CHILD_ON_SERVER_REMOVED : CHILD_LOCAL_ONLY;
            }
        }
        // An active local child paired with an inactive remote child is overwritten from the
        // server copy.
        if (local.isActive() && !remote.isActive()) {
            return CHILD_LOCAL_OLDER;
        }

        boolean changed = false;
        if (!local.isReportedBirth() && remote.isReportedBirth()) {
            // Reached when the remote reports a birth the local lacks. Unless local is inactive
            // and remote active, the local row is simply replaced by the remote one; only that
            // case copies the birth flags and goes on.
            if (local.isActive() || !remote.isActive()) {
                return CHILD_LOCAL_OLDER;
            }
            // Child birth was reported at server. Update local
            local.setReportedBirth(true);
            local.setUserReportedBirth(remote.isUserReportedBirth());
            changed = true;
        }
        if (!hasServerId(local)) {
            // Migrate ids if needed
            copyChildServerIds(remote, local);
            changed = true;
        }
        // Any adjustment above triggers exactly one re-comparison. An equal result then still
        // means the stored row lacks the copied flags or ids, hence LOCAL_OLDER to write them.
        if (changed) {
            int compareResult = compareChildren(local, remote);
            return compareResult == CHILD_RECORDS_ARE_EQUALS
                    ? CHILD_LOCAL_OLDER
                    : compareResult;
        }

        // With ids in place and no pending birth copy: an active local child maps to CHILD_ID or
        // PREGNANCY_ID matching, based on the birth flags on both sides, or to REMOTE_NEWER when
        // no birth is reported. An inactive local child against an active remote one gives
        // REMOTE_BIRTH or ON_SERVER_ADDED. Two inactive children give CHILD_ID with a reported
        // birth and REMOTE_NEWER otherwise.
        if (local.isActive()) {
            return local.isReportedBirth()
                    ? (remote.isReportedBirth() ? CHILD_MATCH_BY_CHILD_ID : CHILD_MATCH_BY_PREGNANCY_ID)
                    : CHILD_REMOTE_NEWER;
        } else if (remote.isActive()) {
            return local.isReportedBirth() ? CHILD_REMOTE_BIRTH : CHILD_ON_SERVER_ADDED;
        }
        // Both are inactive
        return local.isReportedBirth() ? CHILD_MATCH_BY_CHILD_ID : CHILD_REMOTE_NEWER;
    }

    /**
     * Like compareChildren, this may copy server ids into the local record and then compare once
     * more. After the copy, local has parent ids and, when the remote has a uid, the same uid, so
     * the second pass falls through to the final classification. An equal result after copying
     * becomes LOCAL_OLDER so the migrated ids are written to the local row.
     */
    @VisibleForTesting
    public static int compareMemoryRecords(@NonNull MemoryRecord local,
                                           @Nullable MemoryRecord remote) {
        if (local.equals(remote)) {
            // Even ids are equal
            return MEMORY_RECORD_ARE_EQUALS;
        }
        // With no remote match, a healing-active record without a local child only has its dirty
        // flag reset. Any other unmatched record is deleted locally as removed on the server.
        if (remote == null) {
            // Check local memory record
            return local.getLocalChildId() == -1L
                    && local.isHealingActive() ? MEMORY_RECORD_ARE_EQUALS : MEMORY_RECORD_ON_SERVER_REMOVED;
        }
        if (!hasServerParentIds(remote)) {
            // Remote entry has no server parent ids
            return MEMORY_RECORD_LOCAL_WITHOUT_IDS;
        }

        boolean changed = (hasServerUid(remote) && !hasServerUid(local))
                || !hasServerParentIds(local);
        if (changed) {
            // Migrate ids if needed
            copyMemoryRecordServerIds(remote, local);
            int compareResult = compareMemoryRecords(local, remote);
            return compareResult == MEMORY_RECORD_ARE_EQUALS
                    ? MEMORY_RECORD_LOCAL_OLDER
                    : compareResult;
        }

        // Final choice: user-reported memories are sent as LOCAL_NOT_DELETED when they already
        // have a server uid and as LOCAL_ONLY otherwise. Other records are sent as LOCAL_WTE when
        // complete, or just marked clean when not. Example: healing active and reported, time of
        // loss set, and no name gives LOCAL_WTE.
        return isUserReportedMemory(local)
                ? (hasServerUid(local)
                    ? MEMORY_RECORD_LOCAL_NOT_DELETED
                    : MEMORY_RECORD_LOCAL_ONLY)
                : (isMemoryRecordComplete(local)
                    ? MEMORY_RECORD_LOCAL_WTE
                    : MEMORY_RECORD_ARE_EQUALS);
    }

    /**
     * Builds a map from the local id of each pair's second element to its first element.
     * syncChildren looks it up by a local child's id to get the remote match, so a missing key
     * means no remote match. Unchanged pairs are inserted after changed ones, so for a repeated
     * local id the unchanged pairing wins.
     */
    @NonNull
    public static Map<Long, Child> matchChildren(@NonNull Child[] local,
                                                 @NonNull Child[] remote) {
        ChildrenMatcher matcher = ChildrenMatcher.getInstance(local, remote);
        Map<Long, Child> result = new LinkedHashMap<>();
        List<Pair<Child, Child>> modified = matcher.getChanged();
        if (modified != null) {
            for (Pair<Child, Child> pair : modified) {
                result.put(pair.second.getLocalId(), pair.first);
            }
        }
        List<Pair<Child, Child>> notModified = matcher.getNotChanged();
        if (notModified != null) {
            for (Pair<Child, Child> pair : notModified) {
                result.put(pair.second.getLocalId(), pair.first);
            }
        }

        return result;
    }

    /**
     * Keyed by the local record object itself rather than by an id. Lookups in syncMemoryRecords
     * therefore rely on MemoryRecord's equals and hashCode finding the same instances taken from
     * local.items. For an equal key, an unchanged pair replaces a changed one.
     */
    @NonNull
    public static Map<MemoryRecord, MemoryRecord> matchMemoryRecords(@NonNull MemoryRecord[] local,
                                                                     @NonNull MemoryRecord[] remote) {
        MemoryRecordsMatcher matcher = MemoryRecordsMatcher.getInstance(local, remote);
        Map<MemoryRecord, MemoryRecord> result = new LinkedHashMap<>();
        List<Pair<MemoryRecord, MemoryRecord>> pairs = matcher.getChanged();
        if (pairs != null) {
            for (Pair<MemoryRecord, MemoryRecord> pair : pairs) {
                result.put(pair.second, pair.first);
            }
        }
        pairs = matcher.getNotChanged();
        if (pairs != null) {
            for (Pair<MemoryRecord, MemoryRecord> pair : pairs) {
                result.put(pair.second, pair.first);
            }
        }

        return result;
    }

    /**
     * Equality only clears the dirty flag. Any difference, including a null remote (equals returns
     * false for null under the Object contract), pushes the local entry to the server.
     */
    @VisibleForTesting
    public static int compareTryingToConceive(@NonNull TryingToConceive local,
                                              @Nullable TryingToConceive remote) {
        if (local.equals(remote)) {
            // Even ids are equal
            return TRYING_TO_CONCEIVE_ARE_EQUALS;
        }

        return TRYING_TO_CONCEIVE_LOCAL_OLDER;
    }

    /**
     * Pairs a single local entry with a single remote entry, either of which may be null. The map
     * uses the same layout as the other match methods: keyed by the local entry, valued by its
     * match.
     */
    @NonNull
    public static Map<TryingToConceive, TryingToConceive> matchTryingToConceive(@Nullable TryingToConceive local,
                                                                                @Nullable TryingToConceive remote) {
        TryingToConceiveMatcher matcher = TryingToConceiveMatcher.getInstance(local, remote);
        Map<TryingToConceive, TryingToConceive> result = new LinkedHashMap<>();
        List<Pair<TryingToConceive, TryingToConceive>> pairs = matcher.getChanged();
        if (pairs != null) {
            for (Pair<TryingToConceive, TryingToConceive> pair : pairs) {
                result.put(pair.second, pair.first);
            }
        }
        pairs = matcher.getNotChanged();
        if (pairs != null) {
            for (Pair<TryingToConceive, TryingToConceive> pair : pairs) {
                result.put(pair.second, pair.first);
            }
        }

        return result;
    }

    /**
     * Writes one crash-report log line about the account: whether it is the last-used account, how
     * many accounts of this type exist, and whether two account names differ only in letter case.
     * The loop stops at the first lower-cased name that was already seen.
     */
    public static void logAccountSyncState(@NonNull Context context,
                                           @NonNull Account account,
                                           @NonNull final String prefix) {
        Account[] accounts = AccountManagerHelper.getAccountManager(context).getAccountsByType("com.zennezo");
        Account lastAccount = AccountManagerHelper.getInstance(context).getLastAccount();
        Set<String> casedEquals = new HashSet<>();
        boolean hasLowerCaseEquals = false;
        for (Account existing : accounts) {
            if (casedEquals.add(existing.name.toLowerCase())) {
                continue;
            }
            hasLowerCaseEquals = true;
            break;
        }

        Log.crashlytics("WTESyncAdapter", prefix
                + " | Sync info:isActive="
                + account.equals(lastAccount)
                + ", totalAccounts=" + accounts.length
                + ", hasCaseInsensitiveEquals=" + hasLowerCaseEquals);
    }

    /**
     * This and the next two methods are thin entry points for the success actions; each delegates
     * directly to the matching put...ChangeStatus method.
     */
    public static void putChildChange(Bundle result,
                                      AccountInfo accountInfo,
                                      boolean trackEventEnabled,
                                      Child activeChild) {
        putChildChangeStatus(result, accountInfo, trackEventEnabled, activeChild);
    }

    public static void putMemoryRecordChange(Bundle result,
                                             AccountInfo accountInfo,
                                             boolean trackEventEnabled,
                                             MemoryRecord activeHealingMemory) {
        putMemoryRecordChangeStatus(result, accountInfo, trackEventEnabled, activeHealingMemory);
    }

    public static void putTryingToConceiveChange(Bundle result,
                                                 AccountInfo accountInfo,
                                                 boolean trackEventEnabled,
                                                 TryingToConceive tryingToConceive) {
        putTryingToConceiveChangeStatus(result, accountInfo, trackEventEnabled, tryingToConceive);
    }

    /**
     * Turns a command response into an exception, or returns it unchanged. A serialized exception
     * in the bundle is rethrown as is. An ERROR status with code 401 becomes
     * AuthenticationException, codes -101 and 403 are tolerated and returned, and any other code
     * becomes CommandExecutionException carrying the custom error code. Example: ERROR with 500
     * from UpdateRecordAction gives CommandExecutionException, which handleSyncException counts as
     * an I/O exception.
     */
    public static Bundle checkStatusBundle(@NonNull Bundle response, @NonNull String tag)
            throws Exception {
        if (response.containsKey(Status.EXTRA_EXCEPTION_SERIALIZABLE)) {
            throw (Exception) response.getSerializable(Status.EXTRA_EXCEPTION_SERIALIZABLE);
        }

        if (Status.getStatus(response) == Status.ERROR) {
            int code = Status.getStatusCode(response);
            int errorCode = Status.getCustomErrorCode(response);
            String msg = String.format(Locale.US, "Command: %s, status code: %d, message: %s",
                    tag,
                    code,
                    Status.getMessage(response));
            switch (code) {
                case -101:
                case HttpURLConnection.HTTP_FORBIDDEN:
                    // Not treated as a command error
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new AuthenticationException(msg);
                default: {
                    CommandExecutionException exc = new CommandExecutionException(msg);
                    exc.setErrorCode(errorCode);
                    throw exc;
                }
            }
        }
        return response;
    }

    /**
     * Stores a change status in the response bundle so executeCommands can merge it. When
     * notifying is enabled, which callers set only for the account's active record, the user,
     * active child and children flags are set, and the account's active child is replaced by the
     * entry or removed when it is null. Otherwise only the children flag is set. success is always
     * true here.
     */
    public static void putChildChangeStatus(@NonNull Bundle result,
                                            @NonNull AccountInfo accountInfo,
                                            boolean trackEventEnabled,
                                            @Nullable Child activeChild) {
        UserInsertHelper.Status status = new UserInsertHelper.Status(accountInfo.account);
        if (trackEventEnabled) {
            status.isUserChanged = true;
            status.isActiveChildChanged = true;
            status.isChildrenChanged = true;
            if (activeChild != null) {
                AccountInfo.setActiveChild(accountInfo, activeChild);
            } else {
                AccountInfo.removeActiveChild(accountInfo);
            }
        } else {
            status.isChildrenChanged = true;
        }
        status.success = true;
        result.putParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS, status);
    }

    /**
     * For the active record, the account's active healing memory is set together with a mode. The
     * mode is the account's current healing mode when the record exists and is healing-active, and
     * 4 otherwise; other records only flag the memory list as changed.
     */
    public static void putMemoryRecordChangeStatus(@NonNull Bundle result,
                                                   @NonNull AccountInfo accountInfo,
                                                   boolean trackEventEnabled,
                                                   @Nullable MemoryRecord activeHealingMemory) {
        UserInsertHelper.Status status = new UserInsertHelper.Status(accountInfo.account);
        if (trackEventEnabled) {
            AccountInfo.setActiveHealingMemoryRecord(
                    accountInfo,
                    activeHealingMemory,
                    activeHealingMemory != null && activeHealingMemory.isHealingActive()
                            ? accountInfo.getHealingCurrentActiveMode()
                            : 4
            );
            status.isActiveMemoryRecordChanged = true;
            status.isMemoryRecordsChanged = true;
        } else {
            status.isMemoryRecordsChanged = true;
        }
        status.success = true;
        result.putParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS, status);
    }

    /**
     * Maps an exception to SyncResult counters. JSON and text parse errors count as parse
     * exceptions, IOException and CommandExecutionException as I/O exceptions, SQLException sets
     * the database error flag, and AuthenticationException counts as an auth error. Other types,
     * InterruptedException included, and null are only logged.
     */
    public static void handleSyncException(@NonNull String tag,
                                           @NonNull SyncResult syncResult,
                                           @Nullable Exception e) {
        Log.e(tag, "Error while sync", e);
        if (e instanceof JSONException) {
            ++syncResult.stats.numParseExceptions;
        } else if (e instanceof ParseException) {
            ++syncResult.stats.numParseExceptions;
        } else if (e instanceof IOException) {
            ++syncResult.stats.numIoExceptions;
        } else if (e instanceof SQLException) {
            syncResult.databaseError = true;
        } else if (e instanceof AuthenticationException) {
            syncResult.stats.numAuthExceptions += 1L;
        } else if (e instanceof CommandExecutionException) {
            ++syncResult.stats.numIoExceptions;
        }
    }

    /**
     * Same shape as the other status builders. When notifying, the account's active
     * trying-to-conceive entry becomes the given one, which may be null.
     */
    public static void putTryingToConceiveChangeStatus(@NonNull Bundle result,
                                                       @NonNull AccountInfo accountInfo,
                                                       boolean trackEventEnabled,
                                                       @Nullable TryingToConceive tryingToConceive) {
        UserInsertHelper.Status status = new UserInsertHelper.Status(accountInfo.account);
        if (trackEventEnabled) {
            AccountInfo.setActiveTryingToConceive(accountInfo, tryingToConceive);
            status.isActiveTryingToConceiveChanged = true;
            status.isTryingToConceiveChanged = true;
        } else {
            status.isTryingToConceiveChanged = true;
        }
        status.success = true;
        result.putParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS, status);
    }

    /**
     * Returns the local id that syncChildren compares with each local child. An active child whose
     * local id is -1 is looked up among the local children; if none matches, its own -1 is
     * returned. No active child also yields -1.
     */
    public static long resolveActiveChildId(@Nullable Child activeChild, @NonNull Child[] local) {
        if (activeChild != null) {
            if (activeChild.getLocalId() == -1L) {
                // Try to find the matching local child
                Child localChild = UserInsertHelper.find(activeChild, local);
                return localChild != null ? localChild.getLocalId() : activeChild.getLocalId();
            }
            return activeChild.getLocalId();
        }
        return -1L;
    }

    /**
     * Arrays.copyOf makes a new array one slot longer, so the helper's shared projection is left
     * as it is, and the child sync status column fills the last slot.
     */
    @NonNull
    public static String[] buildChildProjection() {
        String[] src = ChildCursorHelper.PROJECTION;
        String[] dst = Arrays.copyOf(src, src.length + 1);
        dst[src.length] = "mSyncStatusId";
        return dst;
    }

    /**
     * Same pattern for memory records and, in the next method, trying-to-conceive entries, whose
     * sync status column is named sync_status.
     */
    @NonNull
    public static String[] buildMemoryRecordProjection() {
        String[] src = MemoryRecordCursorHelper.PROJECTION;
        String[] dst = Arrays.copyOf(src, src.length + 1);
        dst[src.length] = "sync_status";
        return dst;
    }

    @NonNull
    public static String[] buildTryingToConceiveProjection() {
        String[] src = TryingToConceiveCursorHelper.PROJECTION;
        String[] dst = Arrays.copyOf(src, src.length + 1);
        dst[src.length] = "sync_status";
        return dst;
    }

    /**
     * Copies the numeric id, uid and pregnancy uid together, so hasServerId holds for the target
     * afterwards whenever it held for the source.
     */
    public static void copyChildServerIds(@NonNull Child from, @NonNull Child to) {
        to.setServerId(from.getServerId());
        to.setServerUid(from.getServerUid());
        to.setServerPregnancyUid(from.getServerPregnancyUid());
    }

    /**
     * Copies the uid and both parent uids, so hasServerParentIds holds for the target whenever it
     * held for the source.
     */
    public static void copyMemoryRecordServerIds(@NonNull MemoryRecord from, @NonNull MemoryRecord to) {
        to.setServerUid(from.getServerUid());
        to.setServerPregnancyUid(from.getServerPregnancyUid());
        to.setServerChildUid(from.getServerChildUid());
    }

    /**
     * Example: the first adapter created in the process gets CLASS_NAME followed by "0", the
     * second CLASS_NAME followed by "1".
     */
    public final void initSyncState(Context context) {
        syncTag = CLASS_NAME.concat(String.valueOf(INSTANCE_COUNTER.getAndIncrement()));
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Called at the start of each sync stage and once per record in the loops. The
     * InterruptedException travels up to onPerformSync, which records it as the sync error.
     */
    public final void checkInterrupted() throws InterruptedException {
        if (isSyncCancelled()) {
            throw new InterruptedException("Sync operation is interrupted");
        }
    }

    /**
     * Covers both a cancel from the sync framework via onSyncCanceled and an interrupt of the sync
     * thread itself.
     */
    public final boolean isSyncCancelled() {
        return cancelled.get() || Thread.currentThread().isInterrupted();
    }

    /**
     * State 0 is sent when a sync starts. broadcastResult sends 1 on success and 2 with an error.
     * The exception extra is null when there is none.
     */
    public final void broadcastSyncState(int state, @Nullable Exception e) {
        Intent intent = new Intent(ZenneZoConfig.Intent.ACTION_SYNC_STATE_REPORT);
        intent.putExtra("com.zennezo.SYNC_REPORT_STATE", state);
        intent.putExtra(ZenneZoConfig.Sync.EXTRA_SYNC_EXCEPTION_SERIALIZABLE, e);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * items and flags line up by index; flags[i] is true when that row's sync status column was
     * non-zero, meaning it still needs syncing. flags can be longer than items when some rows
     * failed to map, but the extra slots stay false and never count as dirty.
     */
    public static class RestoreResult<T> {
        @NonNull
        public final T[] items;
        @NonNull
        public final boolean[] flags;

        public RestoreResult(@NonNull T[] items, @NonNull boolean[] flags) {
            this.items = items;
            this.flags = flags;
        }
    }

    /**
     * Invoked by DeleteRecordAction and UpdateRecordAction after a row change succeeds, with the
     * response bundle it may add a change status to.
     */
    public interface SuccessCallback<T> {
        void onSuccess(T caller, @NonNull Bundle bundle);
    }

    /**
     * Holds what a success callback needs: the account, whether the record is the account's active
     * one, which enables account updates, and the entry to publish, which is null for deletions.
     */
    public abstract static class RecordSuccessAction<CALLER, ENTRY>
            implements SuccessCallback<CALLER> {

        public final ENTRY entry;
        public final AccountInfo accountInfo;
        public final boolean notifyEnabled;

        @NonNull
        public final AccountInfo getAccountInfo() {
            return accountInfo;
        }

        public final ENTRY getEntry() {
            return entry;
        }

        public final boolean isNotifyEnabled() {
            return notifyEnabled;
        }

        public RecordSuccessAction(@NonNull AccountInfo accountInfo,
                                   boolean notifyEnabled,
                                   @Nullable ENTRY entry) {
            this.accountInfo = accountInfo;
            this.notifyEnabled = notifyEnabled;
            this.entry = entry;
        }
    }

    /**
     * syncChildren sets notifyTracking only when the local child had no server uid and the server
     * copy supplies one. Deletions pass false together with a null entry.
     */
    public static class ChildSuccessAction extends RecordSuccessAction<ServiceCommandWrapper, Child> {
        @NonNull
        public final Context context;
        public final boolean notifyTracking;

        public ChildSuccessAction(@NonNull final Context context,
                                  AccountInfo accountInfo,
                                  boolean notifyEnabled,
                                  @Nullable final Child entry,
                                  final boolean notifyTracking) {
            super(accountInfo, notifyEnabled, entry);
            this.context = context;
            this.notifyTracking = notifyTracking;
        }

        @Override
        public void onSuccess(ServiceCommandWrapper wrapper, @NonNull Bundle response) {
            new StringBuilder().append("ChildSuccessAction_").append(wrapper.getName());
            Child child = getEntry();
            putChildChange(response,
                    getAccountInfo(),
                    isNotifyEnabled(),
                    child);

            if (notifyTracking) {
                TrackingManager2.getInstance(context)
                        .notifyChildIdReceived(child.getLocalId(), child.getServerUid());
            }
        }
    }

    public static class MemoryRecordSuccessAction
            extends RecordSuccessAction<ServiceCommandWrapper, MemoryRecord> {
        public MemoryRecordSuccessAction(AccountInfo accountInfo,
                                         boolean notifyEnabled,
                                         @Nullable final MemoryRecord entry) {
            super(accountInfo, notifyEnabled, entry);
        }

        @Override
        public void onSuccess(ServiceCommandWrapper wrapper, @NonNull Bundle response) {
            new StringBuilder().append("MemoryRecordSuccessAction_").append(wrapper.getName());
            putMemoryRecordChange(
                    response,
                    getAccountInfo(),
                    isNotifyEnabled(),
                    getEntry());
        }
    }

    /**
     * Fetches the user's profile status. On success it converts the data to an int and, only if
     * that differs from the stored status, saves it under up_status_flags and flags the user as
     * changed in the response.
     */
    public static class UserStatusAction extends ServiceCommandWrapper {
        public final AccountInfo accountInfo;

        public UserStatusAction(@NonNull AccountInfo accountInfo) {
            super(new GetUserStatusCommand(accountInfo.account.name));
            this.accountInfo = accountInfo;
        }

        @Override
        public Bundle onPostExecute(Bundle response) {
            Status status = Status.getStatus(response);
            if (status == Status.SUCCESS) {
                int prevStatus = accountInfo.getUserProfileStatus();
                int status2 = WTEPreferences.User.Profile.toIntStatus(GetUserStatusCommand.getData(response));
                if (prevStatus != status2) {
                    accountInfo.setString("up_status_flags", String.valueOf(status2));
                    UserInsertHelper.Status status3 = new UserInsertHelper.Status(accountInfo.account);
                    status3.isUserChanged = true;
                    response.putParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS, status3);
                }
            }
            return response;
        }

        @Override
        public String getName() {
            return "GetUserStatusCommand";
        }
    }

    /**
     * Local-only step with no network command behind it; execute is overridden to delete the row
     * at uri.
     */
    public static class DeleteRecordAction extends ServiceCommandWrapper {
        public SuccessCallback<? super DeleteRecordAction> successCallback;
        public final ContentResolver resolver;
        public final Uri uri;

        public DeleteRecordAction(@NonNull ContentResolver resolver, @NonNull Uri uri) {
            super(null);
            this.resolver = resolver;
            this.uri = uri;
        }

        public DeleteRecordAction setSuccessCallback(
                @Nullable SuccessCallback<? super DeleteRecordAction> successCallback) {
            this.successCallback = successCallback;
            return this;
        }

        @Override
        public Bundle execute(Context context) {
            Bundle result = new Bundle();
            try {
                boolean success = resolver.delete(uri, null, null) > 0;
                if (success) {
                    SuccessCallback<? super DeleteRecordAction> callback = successCallback;
                    if (callback != null) {
                        callback.onSuccess(this, result);
                    }
                } else {
                    new StringBuilder().append("DeleteRecordWrapper_").append(getName());
                }
                Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
            } catch (Exception e) {
                Log.crashlytics("DeleteRecordWrapper_" + getName(), "Unable delete record", e);
            }
            return onPostExecute(result);
        }
    }

    /**
     * Local update step. where and args narrow the update, and ignoreNoRows lets a zero-row update
     * count as success.
     */
    public static class UpdateRecordAction extends ServiceCommandWrapper {

        public final ContentResolver resolver;

        public final Uri uri;
        public final ContentValues values;

        public SuccessCallback<? super UpdateRecordAction> successCallback;

        public boolean ignoreNoRows;

        public final String where;

        public final String[] args;

        public UpdateRecordAction(@NonNull ContentResolver resolver,
                                  @NonNull Uri uri,
                                  @Nullable String where,
                                  @Nullable String[] args,
                                  @NonNull ContentValues values) {
            super(null);
            this.resolver = resolver;
            this.uri = uri;
            this.values = values;
            this.where = where;
            this.args = args;
        }

        public UpdateRecordAction(@NonNull ContentResolver resolver,
                                  @NonNull Uri uri,
                                  @NonNull ContentValues values) {
            this(resolver, uri, null, null, values);
        }

        public UpdateRecordAction setSuccessCallback(
                @Nullable SuccessCallback<? super UpdateRecordAction> successCallback) {
            this.successCallback = successCallback;
            return this;
        }

        @Override
        public Bundle execute(Context context) {
            Bundle result = new Bundle();
            try {
                boolean success = resolver.update(uri, values, where, args) > 0;
                if (success || ignoreNoRows) {
                    SuccessCallback<? super UpdateRecordAction> callback = successCallback;
                    if (callback != null) {
                        callback.onSuccess(this, result);
                    }
                    Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
                } else {
                    new StringBuilder().append("UpdateRecordWrapper_").append(getName());
                    Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
                }
            } catch (Exception e) {
                Log.crashlytics("UpdateRecordWrapper_" + getName(), "Unable delete record", e);
            }
            return onPostExecute(result);
        }
    }

    /**
     * Sends one child action to the server and, once it succeeds, clears the local row's sync
     * status. resolver and uri are read in onPostExecute, so both must be set before the command
     * runs; syncChildren sets them.
     */
    public static class ChildServerAction extends ServiceCommandWrapper {

        public final AccountInfo accountInfo;
        public final boolean notifyEnabled;
        public final int action;
        public ContentResolver resolver;
        public Uri uri;

        @Override
        @NonNull
        public ChildV2ServerActionCommand getCommand() {
            return (ChildV2ServerActionCommand) super.getCommand();
        }

        public void setResolver(@NonNull ContentResolver resolver) {
            this.resolver = resolver;
        }

        public void setUri(@NonNull Uri uri) {
            this.uri = uri;
        }

        public ChildServerAction(@NonNull AccountInfo accountInfo,
                                 String uid,
                                 int action,
                                 @NonNull Child local,
                                 boolean notifyEnabled,
                                 boolean dueDateChanged) {
            super(ChildV2ServerActionCommand
                    .getInstance(accountInfo.account, uid, action, local)
                    .setDueDateChanged(dueDateChanged));
            this.accountInfo = accountInfo;
            this.notifyEnabled = notifyEnabled;
            this.action = action;
        }

        @Override
        public Bundle onPostExecute(Bundle response) {
            Status status = Status.getStatus(response);
            if (status == Status.SUCCESS) {
                int currentAction = action;
                try {
                    boolean success;
                    {
                        ContentValues updateValues = new ContentValues(1);
                        updateValues.put("mSyncStatusId", 0);
                        success = resolver.update(uri, updateValues, null, null) > 0;
                    }

                    if (success) {
                        switch (currentAction) {
                            case 1:
                            case 3:
                            case 5:
                                // Actions that provide the resulting entry
                                Child entry = getCommand().getEntry();
                                putChildChange(response, accountInfo, notifyEnabled, entry);
                                break;
                            case 2:
                            case 6:
                            case 7:
                                putChildChange(response, accountInfo, notifyEnabled, null);
                                break;
                            default:
                                break;
                        }
                    } else {
                        new StringBuilder().append("ChildV2ServerActionCommandWrapper_").append(getName());
                        new StringBuilder().append("Unable to finalize state for action = ")
                                .append(ChildV2ServerActionCommand.getReadableAction(currentAction)).append(", cmd=")
                                .append(getCommand());
                        Status.ERROR.setStatus(response, HttpURLConnection.HTTP_INTERNAL_ERROR);
                    }
                } catch (Exception e) {
                    Log.crashlytics("ChildV2ServerActionCommandWrapper_" + getName(),
                            "Unable to finalize state for action = " + ChildV2ServerActionCommand.getReadableAction(currentAction) + ", cmd=" + getCommand(),
                            e);
                    throw e;
                }
            }
            return response;
        }
    }

    /**
     * Works like ChildServerAction for memory records, except that the record returned by the
     * server replaces the local row instead of only the dirty flag being cleared.
     */
    public static class MemoryRecordServerAction extends ServiceCommandWrapper {

        public final AccountInfo accountInfo;
        public final boolean notifyEnabled;
        public final int action;
        public ContentResolver resolver;
        public Uri uri;

        @Override
        @NonNull
        public MemoryRecordV2ServerActionCommand getCommand() {
            return (MemoryRecordV2ServerActionCommand) super.getCommand();
        }

        public void setResolver(@NonNull ContentResolver resolver) {
            this.resolver = resolver;
        }

        public void setUri(@NonNull Uri uri) {
            this.uri = uri;
        }

        public MemoryRecordServerAction(@NonNull AccountInfo accountInfo,
                                        String uid,
                                        int action,
                                        @NonNull MemoryRecord local,
                                        boolean notifyEnabled) {
            super(MemoryRecordV2ServerActionCommand.getInstance(accountInfo.account, uid, action, local));
            this.accountInfo = accountInfo;
            this.notifyEnabled = notifyEnabled;
            this.action = action;
        }

        @Override
        public Bundle onPostExecute(Bundle response) {
            Status status = Status.getStatus(response);
            if (status == Status.SUCCESS) {
                int currentAction = action;
                try {
                    boolean success;
                    MemoryRecord old;
                    if (currentAction == 3) {
                        // Delete action
                        old = null;
                        success = resolver.delete(uri, null, null) > 0;
                    } else {
                        old = MemoryRecordV2ServerActionCommand.getEntry(response);
                        ContentValues updateValues = StoredRecords.toContentValues(old);
                        updateValues.put("sync_status", 0);

                        success = resolver.update(uri, updateValues, null, null) > 0;
                    }

                    if (success) {
                        putMemoryRecordChange(response, accountInfo, notifyEnabled, old);
                    } else {
                        new StringBuilder().append("MemoryRecordServerActionCommandWrapper_").append(getName());
                        new StringBuilder().append("Unable to finalize state for action = ")
                                .append(MemoryRecordV2ServerActionCommand.getReadableAction(currentAction)).append(", cmd=")
                                .append(getCommand());
                        Status.ERROR.setStatus(response, HttpURLConnection.HTTP_INTERNAL_ERROR);
                    }
                } catch (Exception e) {
                    Log.crashlytics("MemoryRecordServerActionCommandWrapper_" + getName(),
                            "Unable to finalize state for action = " + MemoryRecordV2ServerActionCommand.getReadableAction(currentAction) + ", cmd=" + getCommand(),
                            e);
                    throw e;
                }
            }
            return response;
        }
    }

    /**
     * Always an update: on success the entry from the response overwrites the local row with
     * sync_status 0 and becomes the published trying-to-conceive entry.
     */
    public static class TryingToConceiveServerAction extends ServiceCommandWrapper {

        public final AccountInfo accountInfo;
        public final boolean notifyEnabled;
        public ContentResolver resolver;
        public Uri uri;

        @Override
        @NonNull
        public UpdateTryingToConceiveV2ServerCommand getCommand() {
            return (UpdateTryingToConceiveV2ServerCommand) super.getCommand();
        }

        public void setResolver(@NonNull ContentResolver resolver) {
            this.resolver = resolver;
        }

        public void setUri(@NonNull Uri uri) {
            this.uri = uri;
        }

        public TryingToConceiveServerAction(@NonNull AccountInfo accountInfo,
                                            String uid,
                                            @NonNull TryingToConceive local,
                                            boolean notifyEnabled) {
            super(UpdateTryingToConceiveV2ServerCommand.getInstance(accountInfo.account, uid, local));
            this.accountInfo = accountInfo;
            this.notifyEnabled = notifyEnabled;
        }

        @Override
        public Bundle onPostExecute(Bundle response) {
            Status status = Status.getStatus(response);
            if (status == Status.SUCCESS) {
                try {
                    boolean success;
                    TryingToConceive old = UpdateTryingToConceiveV2ServerCommand.getEntry(response);
                    ContentValues updateValues = StoredRecords.toContentValues(old);
                    updateValues.put("sync_status", 0);

                    success = resolver.update(uri, updateValues, null, null) > 0;

                    if (success) {
                        putTryingToConceiveChange(response, accountInfo, notifyEnabled, old);
                    } else {
                        new StringBuilder().append("UpdateTryingToConceiveServerCommandWrapper_").append(getName());
                        new StringBuilder().append("Unable to finalize state for action = UPDATE, cmd=")
                                .append(getCommand());
                        Status.ERROR.setStatus(response, HttpURLConnection.HTTP_INTERNAL_ERROR);
                    }
                } catch (Exception e) {
                    Log.crashlytics("UpdateTryingToConceiveServerCommandWrapper_" + getName(),
                            "Unable to finalize state for action = UPDATE, cmd=" + getCommand(),
                            e);
                    throw e;
                }
            }
            return response;
        }
    }

    @Override
    public void onPerformSync(Account account,
                              Bundle extras,
                              String authority,
                              ContentProviderClient provider,
                              SyncResult syncResult) {
        ErrorHolder errorHolder = new ErrorHolder();
        UserInsertHelper.Status status = new UserInsertHelper.Status(account);
        try {
            SYNC_LOCK.lock();
            broadcastSyncState(0, null);
            new StringBuilder().append("onPerformSync: ").append(account);
            // Taken after SYNC_LOCK and released before it in the finally block, so the two locks
            // are always released in reverse order.
            AccountManagerHelper.lock();

            checkInterrupted();
            final Context context = getContext();
            {
                AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);
                Exception syncUserProfileError = executeCommands(
                        Collections.<ServiceCommandWrapper>singletonList(new UserStatusAction(accountInfo)),
                        syncResult,
                        status,
                        "User profile status");
                // The status check's error is kept, but the sync continues with the remaining
                // stages.
                ErrorHolder.setErrorOf(errorHolder, syncUserProfileError);

                UserDataCache userDataCache = UserDataCache.from(accountInfo);

                // Tried only when the status check did not fail. A user created or migrated here
                // changes the cached data, so the cache is rebuilt before the token is checked
                // again below.
                if (!hasAuthToken(accountInfo) && syncUserProfileError == null) {
                    new StringBuilder().append("try Sync Skipped/Migrate User: ").append(account);
                    List<ServiceCommandWrapper> skipCommands = new LinkedList<>();
                    // Check if user needs to complete migration or skipped signup account
                    addSkippedMigrationCommand(context, skipCommands, accountInfo);
                    // userCreated is false when no command was queued or when the queue returned
                    // an error.
                    boolean userCreated = !skipCommands.isEmpty()
                            && executeCommands(skipCommands,
                            syncResult,
                            status,
                            "Skipped/Migration user") == null;
                    if (userCreated) {
                        // Reload user data cache after the user was changed
                        userDataCache = UserDataCache.from(accountInfo);
                    }
                }
                if (hasAuthToken(accountInfo)) {
                    // Without a user uid the remote commands have no user to address, so data sync
                    // is skipped for this run.
                    if (!TextUtils.isEmpty(userDataCache.getUserUid())) {
                        new StringBuilder().append("try Sync: ").append(account);
                        syncUser(context, accountInfo, userDataCache, syncResult, status, errorHolder);
                        syncUserAdditional(accountInfo, userDataCache, syncResult, status, errorHolder);
                    } else {
                        new StringBuilder().append("Skip sync: ").append(account).append(" user uid is missing");
                    }
                }
            }
            new StringBuilder().append("onStopSync: ").append(account);
        } catch (InterruptedException e) {
            ErrorHolder.setErrorOf(errorHolder, e);
            reportError(syncResult, e);
            Log.e(syncTag, "", e);
        } finally {
            // Runs on every exit path, so locks are released and the cancel flag is cleared even
            // when a stage throws.
            cancelled.set(false);
            AccountManagerHelper.unlock();
            SYNC_LOCK.unlock();
        }
        // Runs after the locks are released; an InterruptedException recorded above is broadcast
        // as state 2.
        broadcastResult(ErrorHolder.getErrorOf(errorHolder));
        status.notifyChanges(getContext());
    }

    public final boolean hasAuthToken(@NonNull AccountInfo accountInfo) {
        return accountInfo.hasAuthToken();
    }

    public final void broadcastResult(@Nullable Exception e) {
        broadcastSyncState(e == null ? 1 : 2, e);
    }

    public final void reportError(@NonNull SyncResult syncResult, @Nullable Exception e) {
        handleSyncException(syncTag, syncResult, e);
    }

    /**
     * Keeps the most recent non-null error: null never clears it, and a later error replaces an
     * earlier one. Example: the user update fails, the children sync succeeds with null, then the
     * user get fails, so the user get error is the one reported.
     */
    public static class ErrorHolder {
        @Nullable
        public Exception error;

        public static void setErrorOf(ErrorHolder holder, Exception e) {
            holder.setError(e);
        }

        public static Exception getErrorOf(ErrorHolder holder) {
            return holder.getError();
        }

        @Nullable
        public final Exception getError() {
            return error;
        }

        public final void setError(@Nullable Exception error) {
            if (error != null) {
                this.error = error;
            }
        }
    }

    @Nullable
    public final Exception addChildrenPreconditionError(@NonNull Context context,
                                                        @NonNull UserDataCache userDataCache,
                                                        @NonNull SyncResult syncResult,
                                                        @NonNull UserInsertHelper.Status status)
            throws InterruptedException {
        checkInterrupted();
        try {
            resetUnknownBabyGender(context, userDataCache);
        } catch (Exception e) {
            Log.crashlytics(syncTag, e);
        }
        long localUserId = userDataCache.getLocalUserId();
        // A local user id of zero or below means there is no stored user, so the row count is
        // skipped.
        if (localUserId > 0
                && ContentProviderUtils.getRowsCount(
                context.getContentResolver(),
                WTEContract.Child.CONTENT_URI,
                "mUserId =? AND mSyncStatusId =? AND sProfileMemberId IS NOT NULL AND sProfileMemberId !=? AND sProfileMemberUid IS NULL",
                GetChildrenUidsCommand.buildArgs(localUserId)) > 0) {
                GetChildrenUidsCommand command = new GetChildrenUidsCommand(
                        userDataCache.getAccount(),
                        localUserId,
                        userDataCache.getUserUid()
                );
                return executeCommands(
                        Collections.<ServiceCommandWrapper>singletonList(
                        new ServiceCommandWrapper(command).setName("GetChildrenUidsCommand")),
                        syncResult,
                        status,
                        "Children precondition");
        }
        return null;
    }

    @NonNull
    public final <T> RestoreResult<T> queryRestoreRecords(@NonNull ContentResolver resolver,
                                                          @NonNull Uri uri,
                                                          @Nullable String[] projection,
                                                          @Nullable String selection,
                                                          @Nullable String[] selectionArgs,
                                                          @NonNull String syncStatusColumnName,
                                                          @NonNull Class<T> entryClass,
                                                          @NonNull Class<? extends RestoreRecord<T>> helperClass) {
        Cursor c = ContentResolverCompat.query(resolver, uri, projection, selection, selectionArgs, null, null);
        if (c != null) {
            try {
                Constructor<? extends RestoreRecord<T>> constructor = helperClass.getConstructor(Cursor.class);
                RestoreRecord<T> cursorHelper = constructor.newInstance(c);

                // The sync status column has to be in the projection; the projections above append
                // it. A missing column throws IllegalArgumentException, which the catch below does
                // not handle, so it reaches the caller.
                int syncStatusColumnIndex = c.getColumnIndexOrThrow(syncStatusColumnName);
                int entriesCount = c.getCount();
                //noinspection unchecked
                T[] entries = (T[]) Array.newInstance(entryClass, entriesCount);
                final boolean[] statuses = new boolean[entriesCount];
                int commandsCount = 0;
                while (c.moveToNext()) {
                    T entry = cursorHelper.fromCursorRow(c);
                    if (entry != null) {
                        entries[commandsCount] = entry;
                        // A non-zero sync status marks the row dirty; resetUnknownBabyGender
                        // writes 1, and the reset and server actions write 0.
                        statuses[commandsCount] = c.getInt(syncStatusColumnIndex) != 0;
                        ++commandsCount;
                    }
                }
                if (commandsCount != entriesCount) {
                    entries = Arrays.copyOf(entries, commandsCount);
                }
                return new RestoreResult<>(entries, statuses);
            } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException ignore) {
                Log.crashlytics(syncTag,
                        "Unable to create cursor helper from class: " + helperClass);
            } finally {
                c.close();
            }
        }
        //noinspection unchecked
        return new RestoreResult<>((T[]) Array.newInstance(entryClass, 0),
                new boolean[0]);
    }

    @Nullable
    public final Exception executeCommands(@NonNull List<ServiceCommandWrapper> commands,
                                           @NonNull SyncResult syncResult,
                                           @NonNull UserInsertHelper.Status status,
                                           @NonNull String startLogMessage)
            throws InterruptedException {
        final Context context = getContext();
        for (ServiceCommandWrapper command : commands) {
            if (isSyncCancelled()) {
                throw new InterruptedException(startLogMessage + " sync operation is interrupted");
            }
            final Exception error;
            try {
                final Bundle commandResponse = command.execute(context);
                checkStatusBundle(commandResponse, command.getName());
                UserInsertHelper.Status commandStatus = commandResponse.getParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS);
                status.merge(commandStatus);
                continue;
            } catch (Exception e) {
                error = e;
                reportError(syncResult, error);
            }
            return error;
        }
        return null;
    }

    /**
     * Queues one InitSkippedMigrateUserV2Command when the account's profile status is not -1 and
     * up_silent_migration_complete is not yet true. Otherwise nothing is added, and onPerformSync
     * then runs no command.
     */
    public final void addSkippedMigrationCommand(@NonNull final Context context,
                                                 @NonNull List<ServiceCommandWrapper> commands,
                                                 @NonNull final AccountInfo accountInfo) throws InterruptedException {
        checkInterrupted();
        int statusFlag = accountInfo.getUserProfileStatus();
        if (statusFlag != -1) {
            // Check that silent migration is not complete yet
            boolean isSilentMigrationComplete = accountInfo.getBoolean("up_silent_migration_complete", false);
            if (!isSilentMigrationComplete) {
                InitSkippedMigrateUserV2Command command = InitSkippedMigrateUserV2Command.getInstance(
                        context,
                        context.getContentResolver(),
                        accountInfo.account,
                        statusFlag,
                        false);
                command.setLeadSource("Update_profile", "Settings");
                ServiceCommandWrapper wrapper = new ServiceCommandWrapper(command) {
                    @Override
                    public Bundle onPostExecute(Bundle response) {
                        int errorCode = Status.getCustomErrorCode(response);
                        Status responseStatus = Status.getStatus(response);

                        if (responseStatus == Status.SUCCESS || !isOtherError(errorCode)) {

                            UserInsertHelper.Status status =
                                    response.getParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS);
                            // A response without a change status gets a new one, so the success
                            // and user-changed flags below are always carried back to
                            // executeCommands.
                            if (status == null) {
                                status = new UserInsertHelper.Status(accountInfo.account);
                                response.putParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS, status);
                            }
                            status.success = true;
                            status.isUserChanged = true;

                            accountInfo.setString("up_silent_migration_complete", Boolean.TRUE.toString());
                            String messagePrefix = "Disable profile initialization/migration. Error code [" + errorCode + "] = ";
                            // Codes 1, 2 and 21 also write an account summary line to the crash
                            // log; 18 and 19 are accepted without one.
                            switch (errorCode) {
                                case 1:
                                    logAccountSyncState(context, accountInfo.account, messagePrefix + "EmailAlreadyInUse");
                                    break;
                                case 2:
                                    logAccountSyncState(context, accountInfo.account, messagePrefix + "AliasAlreadyInUse");
                                    break;
                                case 21:
                                    logAccountSyncState(context, accountInfo.account, messagePrefix + "TokenExchangeForbidden");
                                    break;
                            }
                            // Pretend successful result in order to mark profile synced
                            Status.SUCCESS.setStatus(response, Status.getStatusCode(response));
                        }
                        return response;
                    }

                    public final boolean isOtherError(int errorCode) {
                        return errorCode != 1
                                && errorCode != 2
                                && errorCode != 18
                                && errorCode != 19
                                && errorCode != 21;
                    }
                };
                wrapper.setName("InitSkippedMigrateUserV2Command");
                commands.add(wrapper);
            }
        }
    }

    /**
     * When the account's baby gender is "unknown", the local user's child rows still stored with
     * gender "f" are set to "unknown". They are also marked dirty with a fresh DateModified, so
     * the following children sync picks them up. Rows are matched on sProfileMemberId equal to the
     * active child's server id when that is set, and otherwise on Birthdate equal to the account
     * due date. Example: server id -1 and due date D select the rows with Birthdate D.
     */
    public final void resetUnknownBabyGender(@NonNull Context context, @NonNull UserDataCache userDataCache) {
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, userDataCache.getAccount());
        String gender = accountInfo.getBabyGender();
        long localUserId = userDataCache.getLocalUserId();
        if (localUserId > 0 && TextUtils.equals(gender, "unknown")) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri childUri = ContractUtils.addCallerIsSyncAdapterParameter(
                    WTEContract.signByAccount(WTEContract.Child.CONTENT_URI, userDataCache.getAccount())
            );
            ContentValues values = new ContentValues(3);
            values.put("mSyncStatusId", 1);
            values.put("Gender", "unknown");
            values.put("DateModified", System.currentTimeMillis());
            long activeChildServerId = accountInfo.getActiveChildServerId();
            long dueDate = accountInfo.getDueDate();
            contentResolver.update(
                    childUri,
                    values,
                    (isServerIdSet(activeChildServerId) ? "sProfileMemberId" : "Birthdate")
                            + "=? AND " + "mUserId" + "=? AND " + "Gender" + "=? ",
                    new String[]{
                            String.valueOf((isServerIdSet(activeChildServerId)
                                    ? activeChildServerId
                                    : dueDate)),
                            String.valueOf(localUserId),
                            "f"
                    });
        }
    }

    /**
     * Deletes the consent snapshot rows at the orphans URI; deleting none still counts as success,
     * so the command never stops the queue on its own.
     */
    public final void addConsentOrphanCommands(@NonNull List<ServiceCommandWrapper> cmds) {
        ContentResolver contentResolver = getContext().getContentResolver();
        ServiceCommandWrapper cmd = new DeleteRecordAction(
                contentResolver,
                WTEContract.ConsentSnapshots.CONTENT_URI_ORPHANS
        ).setName("ConsentOrphans");
        cmds.add(cmd);
    }

    /**
     * Queues one subscription change per local record in state 17, sent as 1, or state 33, sent as
     * 0; records in any other state are skipped. Each command is wrapped in a
     * NewsletterSubscriptionAction together with the record's row uri.
     */
    public final void addNewsletterCommands(@NonNull List<ServiceCommandWrapper> cmds,
                                            @NonNull UserDataCache cache) {
        final Context context = getContext();
        final ContentResolver contentResolver = context.getContentResolver();
        final Pair<String, String> leadSource =
                TrackingManager2Helper.getNewslettersSubscriptionLeadSource(context);
        List<NLSubscriptionRecord> records = queryNewsletterSubscriptions(contentResolver, cache.getLocalUserId());
        for (NLSubscriptionRecord record : records) {
            boolean subscribed = 17 == record.getState();
            boolean unsubscribed = 33 == record.getState();

            if (!subscribed && !unsubscribed) {
                continue;
            }

            UserServiceV2EntryBaseCommand<EmailSubscriptionStatus> command = new ChangeUserEmailSubscriptionV2Command(
                    cache.getAccount(),
                    cache.getUserUid(),
                    record.getUid(),
                    subscribed ? 1 : 0
            );
            command.setLeadSource(leadSource.first, leadSource.second);

            Uri uri = Uri.withAppendedPath(WTEContract.NewsletterSubscriptions.CONTENT_URI, String.valueOf(record.getLocalId()));
            ServiceCommandWrapper action =
                    new NewsletterSubscriptionAction(command, contentResolver, uri);
            cmds.add(action);
        }
    }

    /**
     * modes is a bit set: bit 1 is checked against rl_unsub_dd_duedate and bit 2 against
     * rl_unsub_nl_duedate. A bit is dropped when its stored date equals the date stored under
     * g_aj_report_a_loss, and a request is sent only if some bit was not yet done for that date.
     * Nothing is sent when no date is stored. Example: modes 2, stored date 100 and NL date 100
     * gives modes 0, so nothing is queued.
     */
    public final void addUnsubscribeCommands(@NonNull List<ServiceCommandWrapper> cmds,
                                             @NonNull AccountInfo info,
                                             int modes) {
        long dueDate = info.getLong("g_aj_report_a_loss", Long.MIN_VALUE);
        boolean doRequest = false;
        if (dueDate != Long.MIN_VALUE) {
            if ((modes & 1) != 0) {
                // Check that DD unsubscribed
                long ddUnsubscribedForDueDate = info.getLong("rl_unsub_dd_duedate", Long.MIN_VALUE);
                if (ddUnsubscribedForDueDate != dueDate) {
                    doRequest = true;
                } else {
                    // Remove unique flag
                    modes &= ~1;
                }
            }
            if ((modes & 2) != 0) {
                // Check that NL unsubscribed
                long nlUnsubscribedForDueDate = info.getLong("rl_unsub_nl_duedate", Long.MIN_VALUE);
                if (nlUnsubscribedForDueDate == dueDate) {
                    // Remove unique flag
                    modes &= ~2;
                } else {
                    doRequest = true;
                }
            }
        }
        if (doRequest && modes != 0) {
            ServiceCommandWrapper unsubscribeCmd = new ServiceCommandWrapper(
                    new UnsubscribeEmailsCommand(info.account, modes)
                            .setTrackingData("Update_profile", "Settings")
            ).setName("UnsubscribeEmailsCommand");
            cmds.add(unsubscribeCmd);
        }
    }

    /**
     * Fixed order: update the user, run the children precondition, sync children, run the memory
     * precondition, sync memory records only if children succeeded, sync trying-to-conceive
     * entries, then run a GetUserV2Command that is told which sections to process. Every error
     * goes into errorHolder, but only a failed children sync skips a later step.
     */
    public final void syncUser(@NonNull Context context,
                               @NonNull AccountInfo info,
                               @NonNull UserDataCache cache,
                               @NonNull SyncResult syncResult,
                               @NonNull UserInsertHelper.Status status,
                               @NonNull ErrorHolder errorHolder) throws InterruptedException {
        final Account account = cache.getAccount();
        final String uid = cache.getUserUid();
        {
            // First update current user
            List<ServiceCommandWrapper> commands = new LinkedList<>();
            Pair<String, String> leadSource = TrackingManager2Helper.getUserLeadSource(context);
            ServiceCommandWrapper command = new ServiceCommandWrapper(
                    UpdateUserV2Command.getInstance(account, uid)
                            .setLeadSource(leadSource.first, leadSource.second)
            ).setName("UpdateUserV2Command");
            commands.add(command);
            final Exception error = executeCommands(commands, syncResult, status, "User update");

            {
                ErrorHolder.setErrorOf(errorHolder, error);
            }
        }

        {
            ErrorHolder.setErrorOf(errorHolder,
                    addChildrenPreconditionError(context, cache, syncResult, status)
            );
        }

        boolean childrenSuccess;
        {
            // Next sync children
            childrenSuccess = syncChildren(context, info, cache, syncResult, status, errorHolder);
            {
                ErrorHolder.setErrorOf(errorHolder,
                        syncMemoryRecordsPrecondition(info, syncResult, status)
                );
            }
        }

        {
            boolean memorySuccess = false;
            if (childrenSuccess) {
                // Next sync memories
                memorySuccess = syncMemoryRecords(context, info, cache, syncResult, status, errorHolder);
            }
            // Next sync trying to conceive entries
            boolean tryingToConceiveSuccess = syncTryingToConceive(context, info, cache, syncResult, status, errorHolder);
            {
                GetUserV2Command command = new GetUserV2Command(account, uid);
                // The flags mirror the earlier results. If children failed, the memory sync never
                // ran, so memorySuccess stays false and both sections are turned off.
                command.setChildrenProcessingEnabled(childrenSuccess);
                command.setMemoryRecordsProcessingEnabled(memorySuccess);
                command.setTryingToConceiveProcessingEnabled(tryingToConceiveSuccess);
                List<ServiceCommandWrapper> commands = Collections.singletonList(
                        new ServiceCommandWrapper(command).setName("GetUserV2Command"));
                final Exception error = executeCommands(commands, syncResult, status, "User get");
                ErrorHolder.setErrorOf(errorHolder, error);
            }
        }
    }

    /**
     * Runs after syncUser as one queue: newsletter changes, an unsubscribe check for mode 2 only,
     * then orphan consent deletion. The first failure stops the rest of this queue.
     */
    public final void syncUserAdditional(@NonNull AccountInfo info,
                                         @NonNull UserDataCache cache,
                                         @NonNull SyncResult syncResult,
                                         @NonNull UserInsertHelper.Status status,
                                         @NonNull ErrorHolder errorHolder) throws InterruptedException {
        checkInterrupted();
        List<ServiceCommandWrapper> commands = new LinkedList<>();
        addNewsletterCommands(commands, cache);
        addUnsubscribeCommands(commands, info, 2);
        addConsentOrphanCommands(commands);
        ErrorHolder.setErrorOf(
                errorHolder,
                executeCommands(commands, syncResult, status, "User additional commands")
        );
    }

    /**
     * True if any flag is set; the sync methods use it to skip fetching the remote user when no
     * local row is dirty.
     */
    public static boolean hasAnyRecord(@NonNull RestoreResult<?> restoreResult) {
        for (boolean dirty : restoreResult.flags) {
            if (dirty) {
                return true;
            }
        }
        return false;
    }

    /**
     * Local ids in array order, used as ref_id values when loading consent snapshots; the next
     * method does the same for trying-to-conceive entries.
     */
    public final long[] toChildLocalIds(@NonNull Child[] children) {
        long[] ids = new long[children.length];
        for (int i = 0; i < children.length; ++i) {
            ids[i] = children[i].getLocalId();
        }
        return ids;
    }

    public final long[] toConceiveLocalIds(@NonNull TryingToConceive[] tryingToConceiveArr) {
        long[] ids = new long[tryingToConceiveArr.length];
        for (int i = 0; i < tryingToConceiveArr.length; ++i) {
            ids[i] = tryingToConceiveArr[i].getLocalId();
        }
        return ids;
    }

    @Override
    public void onSyncCanceled() {
        cancelled.set(true);
    }

    @NonNull
    public static String typeName(int type) {
        switch (type) {
            case USER_CREATE:
                return "USER_CREATE";
            case PROFILE_UPDATE_CHILD:
                return "PROFILE_UPDATE_CHILD";
            case TRYING_TO_CONCEIVE:
                return "TTC";
            default:
                return "UNKNOWN";
        }
    }


    @NonNull
    public final RestoreResult<Child> queryChildren(@NonNull ContentResolver contentResolver, long localUserId) {
        return queryRestoreRecords(contentResolver,
                WTEContract.Child.CONTENT_URI,
                CHILD_PROJECTION,
                "mUserId=?",
                new String[]{String.valueOf(localUserId)},
                "mSyncStatusId",
                Child.class,
                StoredRecords.ChildRows.class);
    }

    @NonNull
    public final RestoreResult<MemoryRecord> queryMemoryRecords(@NonNull ContentResolver contentResolver, long localUserId) {
        return queryRestoreRecords(contentResolver,
                WTEContract.MemoryRecordsView.CONTENT_URI,
                MEMORY_RECORD_PROJECTION,
                "user_id=?",
                new String[]{String.valueOf(localUserId)},
                "sync_status",
                MemoryRecord.class,
                StoredRecords.MemoryRecordRows.class);
    }

    @NonNull
    public final RestoreResult<TryingToConceive> queryTryingToConceive(@NonNull ContentResolver contentResolver, long localUserId) {
        return queryRestoreRecords(contentResolver,
                WTEContract.TryingToConceive.CONTENT_URI,
                TRYING_TO_CONCEIVE_PROJECTION,
                "user_id=?",
                new String[]{String.valueOf(localUserId)},
                "sync_status",
                TryingToConceive.class,
                StoredRecords.TryingToConceiveRows.class);
    }

    /**
     * Columns are read by position, so the reads below must follow the projection order _id,
     * user_id, nl_uid, state. A null cursor yields an empty list.
     */
    public static List<NLSubscriptionRecord> queryNewsletterSubscriptions(
            ContentResolver contentResolver, long userRefId) {
        List<NLSubscriptionRecord> records = new ArrayList<>();
        Cursor cursor = contentResolver.query(
                WTEContract.NewsletterSubscriptions.CONTENT_URI,
                new String[]{
                        "_id",
                        "user_id",
                        "nl_uid",
                        "state"
                },
                "user_id=?",
                new String[]{String.valueOf(userRefId)},
                null
        );

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    NLSubscriptionRecord record = new NLSubscriptionRecord();
                    record.setLocalId(cursor.getLong(0));
                    record.setUserLocalId(cursor.getLong(1));
                    record.setUid(cursor.getString(2));
                    record.setState(cursor.getInt(3));
                    records.add(record);
                }
            } finally {
                cursor.close();
            }
        }

        return records;
    }

    /**
     * Returns true when nothing was queued or all queued commands succeeded, and false when the
     * remote user could not be read or a command failed. Only the first local entry is paired with
     * the remote entry. Exceptions while the queue is being built are reported, and the commands
     * already built still run.
     */
    public final boolean syncTryingToConceive(@NonNull Context context,
                                              @NonNull AccountInfo accountInfo,
                                              @NonNull UserDataCache userDataCache,
                                              @NonNull SyncResult syncResult,
                                              @NonNull UserInsertHelper.Status status,
                                              @NonNull ErrorHolder errorHolder)
            throws InterruptedException {
        checkInterrupted();
        final Exception error;
        final String uid = userDataCache.getUserUid();
        long localUserId = userDataCache.getLocalUserId();
        List<ServiceCommandWrapper> commands = new LinkedList<>();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            final RestoreResult<TryingToConceive> local = queryTryingToConceive(contentResolver, localUserId);
            Uri entryUri = ContractUtils.addCallerIsSyncAdapterParameter(WTEContract.TryingToConceive.CONTENT_URI);

            // Skipped when no local row is dirty, which avoids the remote fetch entirely.
            if (local.items.length > 0 && hasAnyRecord(local)) {
                // Executed directly instead of through executeCommands, so a failure here is not
                // added to syncResult; a null user makes this method return false.
                GetRemoteUserV2Command command = new GetRemoteUserV2Command(userDataCache.getAccount(), uid);
                Bundle userCmdResult = new ServiceCommandWrapper(command)
                        .setName("GetRemoteUserV2Command_TryingToConceive")
                        .execute(context);
                User mUser = GetRemoteUserV2Command.getUser(userCmdResult);
                if (mUser == null) {
                    return false;
                }

                TryingToConceive activeTryingToConceive = AccountInfo.getActiveTryingToConceive(accountInfo);
                Pair<String, String> leadSource = TrackingManager2Helper.getTryingToConceiveLeadSource(context);
                Map<Long, ConsentSnapshot> consentSnapshots = loadConsentSnapshots(
                        contentResolver,
                        TRYING_TO_CONCEIVE,
                        toConceiveLocalIds(local.items)
                );
                final TryingToConceive remote = mUser.getTryingToConceive();
                final Map<TryingToConceive, TryingToConceive> remoteMatches =
                        matchTryingToConceive(
                                local.items[0],
                                remote
                        );

                final long activeTryingToConceiveId = activeTryingToConceive != null
                        ? activeTryingToConceive.getLocalId()
                        : -1L;
                for (int i = 0; i < local.items.length; ++i) {
                    checkInterrupted();

                    final TryingToConceive localIns = local.items[i];
                    if (!local.flags[i]) {
                        continue;
                    }
                    final TryingToConceive serverIns = remoteMatches.get(localIns);
                    final long localId = localIns.getLocalId();
                    // The server copy takes the local row id before it is compared with the local
                    // entry.
                    if (serverIns != null) {
                        serverIns.setLocalId(localId);
                    }
                    ConsentSnapshot closestSnapshot = consentSnapshots.get(localId);
                    final int action = compareTryingToConceive(localIns, serverIns);
                    final Uri recordUri = Uri.withAppendedPath(entryUri, String.valueOf(localId));
                    final boolean activeTTC = localId == activeTryingToConceiveId;
                    switch (action) {
                        case TRYING_TO_CONCEIVE_LOCAL_OLDER: {
                            TryingToConceiveServerAction cmd = new TryingToConceiveServerAction(
                                    accountInfo,
                                    uid,
                                    localIns,
                                    activeTTC);
                            cmd.setName("TryingToConceive" + localId);
                            cmd.getCommand()
                                    .setLeadSource(leadSource.first, leadSource.second)
                                    .setConsentSnapshot(closestSnapshot);
                            cmd.setResolver(contentResolver);
                            cmd.setUri(recordUri);
                            commands.add(cmd);
                            break;
                        }
                        case TRYING_TO_CONCEIVE_ARE_EQUALS: {
                            // Reset dirty status
                            ContentValues updateValues = new ContentValues(1);
                            updateValues.put("sync_status", 0);
                            ServiceCommandWrapper cmd = new UpdateRecordAction(
                                    contentResolver,
                                    recordUri,
                                    updateValues
                            ).setName("ResetDirtyTryingToConceive" + localId);
                            commands.add(cmd);
                            break;
                        }
                        default:
                            throw new UnsupportedOperationException(
                                    "Unknown Trying To Conceive action=" + action
                            );
                    }
                }
            }

        } catch (Exception e) {
            reportError(syncResult, e);
            Log.crashlytics(syncTag, "Unable to add trying to conceive commands", e);
        }
        if (!commands.isEmpty()) {
            error = executeCommands(commands, syncResult, status, "TryingToConceive");
            ErrorHolder.setErrorOf(errorHolder, error);
            return error == null;
        }
        return true;
    }

    /**
     * Same structure as syncTryingToConceive, with actions taken from compareMemoryRecords. A
     * server removal deletes the row, LOCAL_OLDER writes the server record, missing remote ids are
     * logged and handled like equal records, and the remaining codes go to the server through
     * MemoryRecordServerAction.
     */
    public final boolean syncMemoryRecords(@NonNull Context context,
                                           @NonNull AccountInfo accountInfo,
                                           @NonNull UserDataCache userDataCache,
                                           @NonNull SyncResult syncResult,
                                           @NonNull UserInsertHelper.Status status,
                                           @NonNull ErrorHolder errorHolder)
            throws InterruptedException {
        checkInterrupted();
        final Exception error;
        final String uid = userDataCache.getUserUid();
        long localUserId = userDataCache.getLocalUserId();
        List<ServiceCommandWrapper> commands = new LinkedList<>();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            final RestoreResult<MemoryRecord> local = queryMemoryRecords(contentResolver, localUserId);
            Uri entryUri = ContractUtils.addCallerIsSyncAdapterParameter(WTEContract.MemoryRecords.CONTENT_URI);

            if (local.items.length > 0 && hasAnyRecord(local)) {
                GetRemoteUserV2Command command = new GetRemoteUserV2Command(userDataCache.getAccount(), uid);
                Bundle userCmdResult = new ServiceCommandWrapper(command)
                        .setName("GetRemoteUserV2Command_MemoryRecord")
                        .execute(context);
                User mUser = GetRemoteUserV2Command.getUser(userCmdResult);
                if (mUser == null) {
                    return false;
                }
                MemoryRecord activeHealingMemory = AccountInfo.getActiveHealingMemoryRecord(accountInfo);
                Pair<String, String> leadSource = TrackingManager2Helper.getMemoryRecordLeadSource(context);
                final MemoryRecord[] remote = mUser.getMemoryRecords();
                final Map<MemoryRecord, MemoryRecord> remoteMatches = matchMemoryRecords(local.items, remote);
                final long activeHealingMemoryId = activeHealingMemory != null ? activeHealingMemory.getLocalId() : -1L;
                for (int i = 0; i < local.items.length; ++i) {
                    checkInterrupted();

                    final MemoryRecord localIns = local.items[i];
                    if (!local.flags[i]) {
                        continue;
                    }
                    final MemoryRecord serverIns = remoteMatches.get(localIns);
                    final long localId = localIns.getLocalId();
                    final long localChildId = localIns.getLocalChildId();
                    // The server copy receives the local record id and the local child id before
                    // compareMemoryRecords sees it.
                    if (serverIns != null) {
                        serverIns.setLocalId(localId);
                        serverIns.setLocalChildId(localChildId);
                    }
                    final int action = compareMemoryRecords(localIns, serverIns);
                    final Uri recordUri = Uri.withAppendedPath(entryUri, String.valueOf(localId));
                    // Only the record matching the account's active healing memory enables account
                    // updates in its success handling.
                    final boolean activeRecord = localId == activeHealingMemoryId;
                    switch (action) {
                        case MEMORY_RECORD_SKIP:
                            new StringBuilder().append("Skip processing memory record. Local id = ").append(localId);
                            break;
                        case MEMORY_RECORD_ON_SERVER_REMOVED: {
                            ServiceCommandWrapper cmd = new DeleteRecordAction(contentResolver, recordUri)
                                    .setSuccessCallback(new MemoryRecordSuccessAction(
                                            accountInfo,
                                            activeRecord,
                                            null
                                    )).setName("MemoryRecord" + localId);
                            commands.add(cmd);
                            break;
                        }
                        case MEMORY_RECORD_LOCAL_OLDER: {
                            // serverIns is non-null here, because compareMemoryRecords returns
                            // LOCAL_OLDER only when a remote record exists.
                            ContentValues updateValues = StoredRecords.toContentValues(serverIns);
                            updateValues.put("sync_status", 0);
                            ServiceCommandWrapper cmd = new UpdateRecordAction(
                                    contentResolver,
                                    recordUri,
                                    updateValues
                            ).setSuccessCallback(new MemoryRecordSuccessAction(
                                    accountInfo,
                                    activeRecord,
                                    serverIns
                            )).setName("UpdatedLocalMemoryRecord" + localId);
                            commands.add(cmd);
                            break;
                        }
                        case MEMORY_RECORD_LOCAL_WITHOUT_IDS:
                            Log.crashlytics(syncTag, "Invalid memory record action detected: Remote entry missing ids");
                            // Fall through to reset dirty status
                        case MEMORY_RECORD_ARE_EQUALS: {
                            ContentValues updateValues = new ContentValues(1);
                            updateValues.put("sync_status", 0);
                            ServiceCommandWrapper cmd = new UpdateRecordAction(
                                    contentResolver,
                                    recordUri,
                                    updateValues
                            ).setName("ResetDirtyMemoryRecord" + localId);
                            commands.add(cmd);
                            break;
                        }
                        // Codes 0, 1 and 2 are sent to the server with the local record;
                        // MemoryRecordServerAction then writes the record the server returns back
                        // into the row.
                        default: {
                            MemoryRecordServerAction cmd = new MemoryRecordServerAction(
                                    accountInfo,
                                    uid,
                                    action,
                                    localIns,
                                    activeRecord);
                            cmd.setName("MemoryRecord" + localId);
                            cmd.getCommand().setLeadSource(leadSource.first, leadSource.second);
                            cmd.setResolver(contentResolver);
                            cmd.setUri(recordUri);
                            commands.add(cmd);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            reportError(syncResult, e);
            Log.crashlytics(syncTag, "Unable to add memory commands", e);
        }
        if (!commands.isEmpty()) {
            error = executeCommands(commands, syncResult, status, "Memory Records");
            ErrorHolder.setErrorOf(errorHolder, error);
            return error == null;
        }
        return true;
    }

    /**
     * If the account holds an active healing record with no local row yet, meaning local id -1, a
     * copy stamped with the current time as created and modified is stored through
     * ChangeHealingModeCommand with setNotifyStateChangedEnabled and setMarkDirty turned off. This
     * lets the following memory sync find it. Returns that command's error, or null.
     */
    @Nullable
    public final Exception syncMemoryRecordsPrecondition(@NonNull AccountInfo accountInfo,
                                                         @NonNull SyncResult syncResult,
                                                         @NonNull UserInsertHelper.Status status)
            throws InterruptedException {
        checkInterrupted();
        final Exception error;
        MemoryRecord activeMemoryRecord = AccountInfo.getActiveHealingMemoryRecord(accountInfo);
        if (activeMemoryRecord != null && activeMemoryRecord.isHealingActive() && activeMemoryRecord.getLocalId() == -1L) {
            // Active healing record is not stored locally yet: insert it before processing
            long time = System.currentTimeMillis();
            activeMemoryRecord = activeMemoryRecord.copy()
                    .setDateCreated(time)
                    .setDateModified(time);
            ChangeHealingModeCommand cmd =
                    ChangeHealingModeCommand.getInstance(accountInfo.account, activeMemoryRecord, false, -1)
                    .setNotifyStateChangedEnabled(false)
                    .setMarkDirty(false);
            List<ServiceCommandWrapper> commands = Collections.singletonList(
                    new ServiceCommandWrapper(cmd).setName("MemoryRecordsPrecondition_ChangeHealingModeCommand"));
            error = executeCommands(commands, syncResult, status, "MemoryRecords precondition");
            return error;
        }
        return null;
    }

    /**
     * Builds one command per dirty child from compareChildren, runs them, and when all succeed
     * reloads the user with only children processing turned on. Returns false when the remote user
     * could not be read, a command failed or the reload failed, and true when there was nothing to
     * run.
     */
    public final boolean syncChildren(@NonNull Context context,
                                      @NonNull AccountInfo accountInfo,
                                      @NonNull UserDataCache userDataCache,
                                      @NonNull SyncResult syncResult,
                                      @NonNull UserInsertHelper.Status status,
                                      @NonNull ErrorHolder errorHolder)
            throws InterruptedException {
        checkInterrupted();
        final Exception error;
        final Account account = userDataCache.getAccount();
        final String uid = userDataCache.getUserUid();
        long localUserId = userDataCache.getLocalUserId();
        List<ServiceCommandWrapper> commands = new LinkedList<>();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            final RestoreResult<Child> local = queryChildren(contentResolver, localUserId);

            {
                if (local.items.length > 0
                        && hasAnyRecord(local)) {
                    {
                        GetRemoteUserV2Command command = new GetRemoteUserV2Command(account, uid);
                        Bundle userCmdResult = new ServiceCommandWrapper(command)
                                .setName("GetRemoteUserV2Command_Children")
                                .execute(context);
                        User mUser = GetRemoteUserV2Command.getUser(userCmdResult);
                        if (mUser == null) {
                            return false;
                        }
                        final Child[] remote = mUser.getChildren();
                        Pair<String, String> leadSource = TrackingManager2Helper.getChildLeadSource(context);
                        final Map<Long, ConsentSnapshot> consentSnapshots = loadConsentSnapshots(
                                contentResolver,
                                PROFILE_UPDATE_CHILD,
                                toChildLocalIds(local.items)
                        );

                        Uri entryUri = ContractUtils.addCallerIsSyncAdapterParameter(
                                WTEContract.signByAccount(WTEContract.Child.CONTENT_URI, account));
                        final Map<Long, Child> remoteMatches = matchChildren(local.items, remote);
                        final long activeChildId =
                                resolveActiveChildId(AccountInfo.getActiveChild(accountInfo), local.items);
                        for (int i = 0; i < local.items.length; ++i) {
                            checkInterrupted();
                            if (!local.flags[i]) {
                                continue;
                            }
                            final Child localIns = local.items[i];
                            final long localId = localIns.getLocalId();
                            final String localUid = localIns.getServerUid();
                            final Child serverIns = remoteMatches.get(localId);
                            // The server copy takes the local id and the local children count
                            // before comparing, and before it may be written to the row in the
                            // LOCAL_OLDER case.
                            if (serverIns != null) {
                                serverIns
                                        .setLocalId(localId)
                                        .setChildrenCount(localIns.getChildrenCount());
                            }
                            final int action = compareChildren(localIns, serverIns);
                            final ConsentSnapshot closestSnapshot = consentSnapshots.get(localId);

                            final Uri recordUri = Uri.withAppendedPath(entryUri, String.valueOf(localId));
                            // Only the child matching the resolved active child id enables account
                            // updates in its success handling.
                            final boolean activeChild = localId == activeChildId;
                            switch (action) {
                                case CHILD_SKIP:
                                    new StringBuilder().append("Skip child record. Local id = ").append(localId);
                                    break;
                                case CHILD_ON_SERVER_REMOVED: {
                                    ServiceCommandWrapper cmd = new DeleteRecordAction(contentResolver, recordUri)
                                            .setSuccessCallback(new ChildSuccessAction(
                                                    context,
                                                    accountInfo,
                                                    activeChild,
                                                    null,
                                                    false))
                                            .setName("Child" + localId);
                                    commands.add(cmd);
                                    break;
                                }
                                case CHILD_LOCAL_OLDER: {
                                    // serverIns is non-null here, because LOCAL_OLDER needs a
                                    // remote child. DateModified is set to now along with clearing
                                    // the dirty flag.
                                    ContentValues updateValues = ChildCursorHelper.toContentValues(serverIns);
                                    updateValues.put("mSyncStatusId", 0);
                                    updateValues.put("DateModified", System.currentTimeMillis());
                                    ServiceCommandWrapper cmd = new UpdateRecordAction(contentResolver, recordUri, updateValues)
                                            .setSuccessCallback(new ChildSuccessAction(
                                                    context,
                                                    accountInfo,
                                                    activeChild,
                                                    serverIns,
                                                    (TextUtils.isEmpty(localUid) && !TextUtils.isEmpty(serverIns.getServerUid()))))
                                            .setName("UpdatedLocalChild" + localId);
                                    commands.add(cmd);
                                    break;
                                }
                                case CHILD_LOCAL_WITHOUT_IDS:
                                    Log.crashlytics(syncTag, "Invalid child action detected: Remote child missing ids");
                                    // Fall through to reset dirty status
                                case CHILD_RECORDS_ARE_EQUALS: {
                                    ContentValues updateValues = new ContentValues(2);
                                    updateValues.put("mSyncStatusId", 0);
                                    updateValues.put("DateModified", System.currentTimeMillis());
                                    ServiceCommandWrapper cmd = new UpdateRecordAction(contentResolver, recordUri, updateValues)
                                            .setName("ResetDirtyChild" + localId);
                                    commands.add(cmd);
                                    break;
                                }
                                default: {
                                    // Children with no remote match and no server ids also get a
                                    // due-date group row in state 17 for their birthday, queued
                                    // ahead of the server command.
                                    if (action == CHILD_LOCAL_WTE || action == CHILD_LOCAL_ONLY) {
                                        // Add DD due date active group
                                        ContentValues values = new ContentValues(3);
                                        values.put("user_id", localUserId);
                                        values.put("due_date", localIns.getBirthday());
                                        values.put("state", 17);
                                        InsertCommand insertCmd = new InsertCommand(
                                                WTECommunityContract.DueDateGroups.CONTENT_URI,
                                                values
                                        );
                                        ServiceCommandWrapper cmd = new ServiceCommandWrapper(insertCmd).setName("AddDueDateGroupsRecord" + localId);
                                        commands.add(cmd);
                                    }
                                    // Set only when a remote match exists and its birthday differs
                                    // from the local one; unmatched children report no change.
                                    boolean isDueDateChanged = serverIns != null && serverIns.getBirthday() != localIns.getBirthday();
                                    ChildServerAction cmdWrapper = new ChildServerAction(
                                            accountInfo,
                                            uid,
                                            action,
                                            localIns,
                                            activeChild,
                                            isDueDateChanged);
                                    cmdWrapper.setName("Child" + localId);
                                    cmdWrapper.getCommand()
                                            .setLeadSource(leadSource.first, leadSource.second)
                                            .setConsentSnapshot(closestSnapshot);
                                    cmdWrapper.setResolver(contentResolver);
                                    cmdWrapper.setUri(recordUri);
                                    commands.add(cmdWrapper);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            reportError(syncResult, e);
            Log.crashlytics(syncTag, "Unable to add children commands", e);
        }
        if (!commands.isEmpty()) {
            error = executeCommands(commands, syncResult, status, "Children");
            ErrorHolder.setErrorOf(errorHolder, error);
            // The reload runs only after every child command succeeded; a failed children queue
            // returns false without it.
            if (error == null) {
                GetUserV2Command command = new GetUserV2Command(account, uid);
                command.setChildrenProcessingEnabled(true);
                command.setMemoryRecordsProcessingEnabled(false);
                final Exception userError = executeCommands(
                        Collections.<ServiceCommandWrapper>singletonList(
                                new ServiceCommandWrapper(command).setName("GetUserV2Command")),
                        syncResult,
                        status,
                        "User get. Children");
                ErrorHolder.setErrorOf(errorHolder, userError);
                return userError == null;
            }
            return false;
        }
        return true;
    }

    /**
     * Loads the consent snapshots of one type for the given entry ids, keyed by ref_id; if two
     * rows share a ref_id, the later one in cursor order wins. Read errors are logged and yield an
     * empty map, as does a null cursor.
     */
    @NonNull
    public final Map<Long, ConsentSnapshot> loadConsentSnapshots(
            @NonNull ContentResolver resolver,
            int type,
            long[] entryIds
    ) {
        StringBuilder inBuilder = new StringBuilder();
        // Both callers pass a non-empty array, since they run only when local items exist, and
        // setLength then trims the last comma. Example: type 1 with ids {5, 9} gives "type =? AND
        // ref_id IN ( ?,? )" with args {"1", "5", "9"}.
        for (int i = 0; i < entryIds.length; i++) {
            inBuilder.append('?');
            inBuilder.append(',');
        }
        inBuilder.setLength(inBuilder.length() - 1);
        String selection = "type =? AND ref_id IN ( " + inBuilder + " )";
        String[] selectionArgs = new String[entryIds.length + 1];
        selectionArgs[0] = String.valueOf(type);
        for (int i = 0; i < entryIds.length; i++) {
            selectionArgs[i + 1] = String.valueOf(entryIds[i]);
        }

        String[] projection = ConsentSnapshotCursorHelper.Companion.getCOLUMNS();
        // ref_id is appended after the helper's columns, so its index equals the original column
        // count.
        int refIdColumnIndex = projection.length;
        projection = Arrays.copyOf(projection, refIdColumnIndex + 1);
        projection[refIdColumnIndex] = "ref_id";

        Cursor cursor = ContentResolverCompat.query(
                resolver,
                WTEContract.ConsentSnapshots.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null,
                null
        );
        if (cursor != null) {
            try {
                // Sized so the expected entries fit under the default 0.75 load factor without a
                // resize.
                Map<Long, ConsentSnapshot> result = new HashMap<>(
                        (int) (cursor.getCount() / 0.75) + 1);
                ConsentSnapshotCursorHelper cursorHelper = new ConsentSnapshotCursorHelper(cursor);
                while (cursor.moveToNext()) {
                    ConsentSnapshot snapshot = cursorHelper.map(cursor);
                    Long refId = cursor.getLong(refIdColumnIndex);
                    result.put(refId, snapshot);
                }
                return result;
            } catch (Exception e) {
                Log.crashlytics(syncTag,
                        "Unable to read consents for type: " + typeName(type),
                        e
                );
            } finally {
                cursor.close();
            }
        }
        return Collections.emptyMap();
    }

}
