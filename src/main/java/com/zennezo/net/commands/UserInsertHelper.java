/*
 * Writes an incoming User graph (the user row, its children, memory records and trying-to-conceive
 * record) into the content provider by comparing it with what is already stored for an account. It
 * then updates the active child, active memory record and active trying-to-conceive selection kept
 * in the account's AccountInfo. execute reads the stored state through getLocal and calls
 * applyUserChanges, applyChildChanges, applyMemoryRecordChanges and applyTryingToConceiveChanges
 * in that order, each appending to one shared operation list that is applied as a single batch.
 * The user operation must come first because later rows back-reference index 0 for a new user.
 * Child handling fills pendingChildIndexes and childLocalIdsByUid, which memory-record handling
 * reads to link records to children. Every step records what it changed in a Status, which merge
 * can combine and notifyChanges reports to the account manager.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContentResolverCompat;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshotCursorHelper;
import com.zennezo.content.ContentProviderUtils;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.ChangeAccountEmailCommand;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.content.model.User;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.ChildCursorHelper;
import com.zennezo.utils.restorerecords.MemoryRecordCursorHelper;
import com.zennezo.utils.restorerecords.RestoreRecord;
import com.zennezo.utils.restorerecords.TryingToConceiveCursorHelper;
import com.zennezo.utils.restorerecords.UserCursorHelper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Set up through the chainable setters (account and user are required), then run through execute;
 * the instance fields hold per-run maps that applyChildChanges clears and refills, so their
 * contents describe only the latest run.
 */
public class UserInsertHelper {
    /**
     * Tag passed to Log.crashlytics when a matcher or cursor helper cannot be created by
     * reflection.
     */
    public static final String logTag = "com.zennezo.net.commands.UserInsertHelper";

    @NonNull
    public final Context context;
    @NonNull
    public final ContentResolver resolver;

    /**
     * Incoming user graph; execute throws IllegalStateException while it is null, and
     * applyUserChanges briefly replaces its nested records with empty values during comparison.
     */
    public User user;
    /**
     * The account name is the email used to find the stored user row, and it is forced into the
     * Email column whenever the incoming email differs.
     */
    public Account account;
    /**
     * When false, stored children absent from the incoming list are kept instead of getting delete
     * operations.
     */
    public boolean childrenCleanupAllowed = true;
    /**
     * Default false; when true, setupActiveChild may pick the first active child after sorting
     * even if isEligibleActiveChild rejects it.
     */
    public boolean selectYoungestRecordIfMissing;

    /**
     * Gates memory record deletes; even when true, only removed records that carry a local child
     * id other than -1 are deleted.
     */
    public boolean memoryRecordsCleanupAllowed = true;
    /**
     * When false, execute leaves the active child in AccountInfo untouched.
     */
    public boolean setupActiveChildEnabled = true;
    /**
     * When false, execute leaves the active memory record in AccountInfo untouched.
     */
    public boolean setupActiveMemoryRecordsEnabled = true;
    /**
     * When false, execute leaves the active trying-to-conceive record in AccountInfo untouched.
     */
    public boolean setupActiveTryingToConceiveEnabled = true;
    /**
     * Gates both the update and the delete operations for trying-to-conceive rows; inserts are
     * always written.
     */
    public boolean tryingToConceiveCleanupAllowed = true;
    /**
     * Three states: null leaves mSyncStatusId out of the user values, true writes 1 and false
     * writes 0.
     */
    @Nullable
    public Boolean userDirty;
    /**
     * Replaced with a new LinkedHashMap at the start of every execute; maps the local id of each
     * stored child that gains a server UID in this run to that UID, in the order the updates were
     * built.
     */
    public Map<Long, String> serverUidsByLocalId;

    /**
     * Server UID of each child inserted in the current batch mapped to the position of its insert
     * operation, so memory record rows can back-reference the id the provider assigns.
     */
    public final Map<String, Integer> pendingChildIndexes = new HashMap<>();
    /**
     * Server UID mapped to the local id of each already stored child, whether it was updated or
     * left unchanged, used to link memory records to existing children.
     */
    public final Map<String, Long> childLocalIdsByUid = new HashMap<>();
    /**
     * When non-null, a consent snapshot insert is added right after the new user insert, each
     * child insert and each trying-to-conceive insert.
     */
    @Nullable
    public ConsentSnapshot consentSnapshot;
    /**
     * Orders children by birthday, latest first, so index 0 is the most recently born.
     */
    public static final Comparator<Child> childBirthdayComparator = UserInsertHelper::compareChildrenByBirthday;

    /**
     * Orders memory records by creation date, newest first.
     */
    public static final Comparator<MemoryRecord> memoryRecordDateComparator = UserInsertHelper::compareMemoryRecordsByDateCreated;
    /**
     * Lead source and medium are saved through TrackingManager2Helper after execute, once for the
     * user and once for children, when the matching change flag is set.
     */
    @Nullable
    public String leadSource;
    @Nullable
    public String leadMedium;

    /**
     * Only stores the two collaborators; every other setting keeps its field default until a
     * setter runs.
     */
    public UserInsertHelper(@NonNull Context context, @NonNull ContentResolver resolver) {
        this.context = context;
        this.resolver = resolver;
    }

    /**
     * Resolves an incoming child to its matching element of originalChildren through
     * ChildrenMatcher.
     */
    @Nullable
    public static Child find(@Nullable Child updatedChild, @NonNull Child[] originalChildren) {
        return UserInsertHelper.findMatch(ChildrenMatcher.class, Child.class, updatedChild, originalChildren);
    }

    /**
     * Runs the matcher with the single item in the first slot and the candidate array in the
     * second, then reads the outcome in a fixed order. A non-empty removed list gives null, the
     * first changed pair gives its first element, and the first unchanged pair gives its first
     * element. When none of these is reported, the item itself is returned. A null item gives null
     * without creating a matcher. The matcher class needs a no-argument constructor; if it cannot
     * be created, the failure is logged and null is returned.
     */
    @Nullable
    public static <T> T findMatch(@NonNull Class<? extends ItemMatcher<T>> matcherClass,
                               @NonNull Class<T> modelClass, @Nullable T item, @NonNull T[] array) {
        if (item == null) {
            return null;
        }
        try {
            ItemMatcher<T> matcher = matcherClass.newInstance();
            // Array.newInstance builds a real modelClass array of length 1, because a generic T[]
            // cannot be created directly and the matcher expects typed arrays.
            @SuppressWarnings("unchecked")
            T[] theItem = (T[]) Array.newInstance(modelClass, 1);
            theItem[0] = item;
            // The matcher fills its removed, changed and unchanged lists, which are then read
            // below.
            matcher.matchItems(theItem, array);
            List<T> removed = matcher.getRemoved();
            // A removed entry means the item has no counterpart among the candidates, so no match
            // is reported.
            if (removed != null && !removed.isEmpty()) {
                return null;
            }
            // A changed pair takes priority over an unchanged one.
            List<Pair<T, T>> changed = matcher.getChanged();
            if (changed != null && !changed.isEmpty()) {
                return changed.get(0).first;
            }
            List<Pair<T, T>> notChanged = matcher.getNotChanged();
            if (notChanged != null && !notChanged.isEmpty()) {
                return notChanged.get(0).first;
            }
            // Reached when the matcher reports neither a removal nor a pairing.
            return item;
        } catch (IllegalAccessException | InstantiationException e) {
            // Falls through to return null, so callers treat a reflection failure the same as "no
            // match".
            Log.crashlytics(logTag, "Unable to instantiate matcher for class: " + matcherClass);
        }
        return null;
    }

    /**
     * Same lookup for memory records through MemoryRecordsMatcher.
     */
    @Nullable
    public static MemoryRecord find(@Nullable MemoryRecord updatedRecord, @NonNull MemoryRecord[] originalRecords) {
        return UserInsertHelper.findMatch(MemoryRecordsMatcher.class, MemoryRecord.class, updatedRecord, originalRecords);
    }

    /**
     * Wraps the optional single stored record into an array; a null original becomes an empty
     * array, so the matcher is still consulted rather than skipped.
     */
    @Nullable
    public static TryingToConceive find(@Nullable TryingToConceive updatedRecord, @Nullable TryingToConceive originalRecord) {
        TryingToConceive[] theArray = originalRecord != null ? new TryingToConceive[] { originalRecord } : new TryingToConceive[0];
        return UserInsertHelper.findMatch(TryingToConceiveMatcher.class, TryingToConceive.class, updatedRecord, theArray);
    }

    /**
     * Convenience form that queries every part and attaches the results to the returned User.
     */
    @NonNull
    public static LocalInfo getLocal(@NonNull Context context, @NonNull ContentResolver resolver, @NonNull Account account) {
        return getLocal(context, resolver, account, true, true, true, true, true);
    }

    /**
     * Looks up the user row by account name, case-insensitively, and reads only the first match.
     * With no user row, localUserId stays -1 and no nested query runs, so the LocalInfo carries
     * empty arrays and nulls. Each flag skips one nested read: children and memory records come
     * from their tables, the active healing record comes from AccountInfo rather than the
     * database, and the trying-to-conceive record is the first row for the user. setupInstance
     * attaches whatever was read to the User object itself.
     */
    @NonNull
    public static LocalInfo getLocal(@NonNull Context context, @NonNull ContentResolver resolver,
                                      @NonNull Account account,
                                      boolean queryChildren, boolean queryRecords, boolean queryHealingRecordStorage,
                                      boolean queryTryingToConceiveStorage, boolean setupInstance) {
        User user = null;
        long localUserId = -1;
        // localUserId is read from column 0, so the projection built here must place the id column
        // first.
        Cursor c = ContentResolverCompat.query(resolver,
                WTEContract.User.CONTENT_URI,
                ContentProviderUtils.addBaseColumnId(UserCursorHelper.PROJECTION),
                whereClause(account), selectionArgs(account),
                null, null);
        if (c != null) {
            try {
                // Only the first matching row is read; further rows with the same email are
                // ignored.
                if (c.moveToFirst()) {
                    UserCursorHelper uh = new UserCursorHelper(c);
                    user = uh.readUser(c);
                    localUserId = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        // These defaults are what the caller gets for any part that is not queried, so arrays are
        // never null.
        Child[] children = new Child[0];
        MemoryRecord[] records = new MemoryRecord[0];
        MemoryRecord activeHealingMemoryRecord = null;
        TryingToConceive activeTryingToConceiveRecord = null;
        if (user != null) {
            if (queryChildren) {
                children = getLocalChildren(resolver, localUserId);
            }
            if (queryRecords) {
                records = getLocalMemoryRecords(resolver, localUserId);
            }
            if (queryHealingRecordStorage) {
                activeHealingMemoryRecord = AccountInfo.getActiveHealingMemoryRecord(
                        AccountManagerHelper.getAccountInfo(context, account));
            }
            if (queryTryingToConceiveStorage) {
                activeTryingToConceiveRecord = getLocalTryingToConceiveRecord(resolver, localUserId);
            }
            // execute passes false here, so the stored User carries no nested records, matching
            // the stripped incoming user that applyUserChanges compares it with.
            if (setupInstance) {
                user.setChildren(children);
                user.setMemoryRecords(records);
                user.setActiveMemoryRecord(activeHealingMemoryRecord);
                user.setTryingToConceive(activeTryingToConceiveRecord);
            }
        }
        return new LocalInfo(localUserId, user, children, records, activeHealingMemoryRecord, activeTryingToConceiveRecord);
    }

    /**
     * Read-only snapshot of the stored state for one account; the constructor keeps the given
     * arrays themselves, so sorting them later (as the setupActive methods do) reorders the arrays
     * seen through this object.
     */
    public static class LocalInfo {
        public final long localUserId;
        @Nullable
        public final User user;
        @NonNull
        public final Child[] children;
        @NonNull
        public final MemoryRecord[] memoryRecords;
        @Nullable
        public final TryingToConceive tryingToConceive;
        @Nullable
        public final MemoryRecord activeMemoryRecord;

        public LocalInfo(long localUserId, @Nullable User user,
                          @NonNull Child[] children,
                          @NonNull MemoryRecord[] memoryRecords,
                          @Nullable MemoryRecord activeMemoryRecord,
                          @Nullable TryingToConceive tryingToConceive) {
            this.localUserId = localUserId;
            this.user = user;
            this.children = children;
            this.memoryRecords = memoryRecords;
            this.activeMemoryRecord = activeMemoryRecord;
            this.tryingToConceive = tryingToConceive;
        }

        @Nullable
        public MemoryRecord getActiveMemoryRecord() {
            return activeMemoryRecord;
        }

        @NonNull
        public Child[] getChildren() {
            return children;
        }

        public long getLocalUserId() {
            return localUserId;
        }

        @NonNull
        public MemoryRecord[] getMemoryRecords() {
            return memoryRecords;
        }

        @Nullable
        public TryingToConceive getTryingToConceive() {
            return tryingToConceive;
        }

        @Nullable
        public User getUser() {
            return user;
        }

    }

    /**
     * Reads just the _ID of the account's user row; returns -1 when the cursor is null or no row
     * matches.
     */
    public static long getLocalId(@NonNull ContentResolver resolver,
                                   @NonNull Account account) {
        long localUserId = -1;
        Cursor c = ContentResolverCompat.query(
                resolver,
                WTEContract.User.CONTENT_URI,
                new String[] { BaseColumns._ID },
                whereClause(account),
                selectionArgs(account),
                null,
                null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    localUserId = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        return localUserId;
    }

    /**
     * Builds the cursor helper reflectively and turns each row into a model object. The buffer is
     * sized from getCount and rows whose fromCursorRow returns null are skipped, so for 5 rows
     * with 2 nulls the result is a copy of length 3. A null cursor or a reflection failure yields
     * an empty array of modelClass, and the cursor is closed in every case.
     */
    @NonNull
    public static <T> T[] queryRestoreRecords(@NonNull ContentResolver resolver,
                                               @NonNull Uri uri,
                                               @Nullable String[] projection,
                                               @Nullable String selection,
                                               @Nullable String[] selectionArgs,
                                               @NonNull Class<T> modelClass,
                                               @NonNull Class<? extends RestoreRecord<T>> crClass) {
        @SuppressWarnings("unchecked")
        T[] array = (T[]) Array.newInstance(modelClass, 0);
        Cursor c = ContentResolverCompat.query(resolver, uri, projection, selection, selectionArgs, null, null);
        if (c != null) {
            try {
                // crClass must declare a public constructor taking a Cursor; otherwise the failure
                // is logged and the empty array is returned.
                RestoreRecord<T> cr = (RestoreRecord<T>)
                        crClass.getConstructor(Cursor.class).newInstance(c);
                // The buffer size is fixed up front, so each non-null row fills one slot and count
                // tracks how many were used.
                int total = c.getCount();
                int count = 0;
                @SuppressWarnings("unchecked")
                T[] bufferArray = (T[]) Array.newInstance(modelClass, total);
                // A fresh cursor starts before the first row, so moveToNext visits every row
                // starting with the first.
                while (c.moveToNext()) {
                    T item = cr.fromCursorRow(c);
                    if (item != null) {
                        bufferArray[count++] = item;
                    }
                }
                // Copies only when some rows were skipped; otherwise the full buffer is returned
                // as is.
                array = count != total ? Arrays.copyOf(bufferArray, count) : bufferArray;
            } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                Log.crashlytics(logTag, "Unable to create cursor helper from class: " + crClass);
            } finally {
                c.close();
            }
        }
        return array;
    }

    /**
     * Stored children linked to the given local user id through mUserId.
     */
    @NonNull
    public static Child[] getLocalChildren(@NonNull ContentResolver resolver, long localId) {
        return queryRestoreRecords(resolver,
                WTEContract.Child.CONTENT_URI,
                ChildCursorHelper.PROJECTION,
                "mUserId=?", // children of user
                new String[] { String.valueOf(localId) },
                Child.class,
                StoredRecords.ChildRows.class);
    }

    /**
     * Memory records come from the records view and are filtered by user_id.
     */
    @NonNull
    public static MemoryRecord[] getLocalMemoryRecords(@NonNull ContentResolver resolver, long localId) {
        return queryRestoreRecords(resolver,
                WTEContract.MemoryRecordsView.CONTENT_URI,
                MemoryRecordCursorHelper.PROJECTION,
                "user_id=?", // memory records of user
                new String[] { String.valueOf(localId) },
                MemoryRecord.class,
                StoredRecords.MemoryRecordRows.class);
    }

    /**
     * The URI is limited to one row, and the first result or null is returned.
     */
    @Nullable
    public static TryingToConceive getLocalTryingToConceiveRecord(@NonNull ContentResolver resolver, long localId) {
        TryingToConceive[] array = queryRestoreRecords(resolver,
                ContractUtils.addQueryLimit(WTEContract.TryingToConceive.CONTENT_URI, 1),
                TryingToConceiveCursorHelper.PROJECTION,
                "user_id=?", // tryingToConceive record of user
                new String[] { String.valueOf(localId) },
                TryingToConceive.class,
                StoredRecords.TryingToConceiveRows.class);
        // An empty array, whether from no rows or a failed helper, becomes null.
        return array.length > 0 ? array[0] : null;
    }

    /**
     * A child qualifies only when it is active, has a birthday (Long.MIN_VALUE marks none) and is
     * not marked as a reported birth.
     */
    public static boolean isEligibleActiveChild(@NonNull Child child) {
        return  child.isActive() &&
                child.getBirthday() != Long.MIN_VALUE && // child has birthday
                !child.isReportedBirth(); // child is NOT reported birth
    }

    /**
     * Descending birthday order: lhs 200 and rhs 100 returns -1, so lhs sorts first. Explicit
     * comparisons stay correct even for the Long.MIN_VALUE sentinel, where subtracting would
     * overflow.
     */
    public static int compareChildrenByBirthday(Child lhs, Child rhs) {
        long lv = lhs.getBirthday();
        long rv = rhs.getBirthday();
        if (lv < rv) {
            return 1;
        } else if (lv > rv) {
            return -1;
        }
        return 0;
    }

    /**
     * Descending creation date: lhs 50 and rhs 80 returns 1, so the newer rhs sorts first.
     */
    public static int compareMemoryRecordsByDateCreated(MemoryRecord lhs, MemoryRecord rhs) {
        long lv = lhs.getDateCreated();
        long rv = rhs.getDateCreated();
        if (lv < rv) {
            return 1;
        } else if (lv > rv) {
            return -1;
        }
        return 0;
    }

    /**
     * Supplies the single argument for the placeholder in whereClause.
     */
    public static String[] selectionArgs(@NonNull Account account) {
        return new String[] { account.name };
    }

    /**
     * COLLATE NOCASE lets the account name find a row whose Email differs only in letter case.
     */
    @NonNull
    public static String whereClause(@NonNull Account account) {
        return "Email=? COLLATE NOCASE";
    }

    /**
     * The VisibleForTesting methods below are non-final instance wrappers around AccountInfo, so
     * the setupActive decisions go through methods that a subclass can override.
     */
    @VisibleForTesting
    public boolean isHealingEnabled(@NonNull AccountInfo accountInfo) {
        return accountInfo.isHealingEnabled();
    }

    @VisibleForTesting
    public boolean isTryingToConceiveEnabled(AccountInfo accountInfo) {
        return accountInfo.isTryingToConceiveEnabled();
    }

    @VisibleForTesting
    public boolean isSelectYoungestRecordIfMissing() {
        return selectYoungestRecordIfMissing;
    }

    /**
     * Keeps the current healing mode unless it is 4 or the record belongs to a different loss;
     * both of those cases pass -1. For example, mode 2 on the same loss stays 2, while mode 2 on a
     * different loss becomes -1.
     */
    @VisibleForTesting
    public void setActiveMemoryRecord(@NonNull AccountInfo accountInfo, @NonNull MemoryRecord memoryRecord, boolean isDifferentLoss) {
        int mode = accountInfo.getHealingCurrentActiveMode();
        if (mode == 4 || isDifferentLoss) {
            mode = -1;
        }
        AccountInfo.setActiveHealingMemoryRecord(accountInfo, memoryRecord, mode);
    }

    /**
     * Clears the record with mode 4, the same value that setActiveMemoryRecord replaces with -1
     * when a record is next selected.
     */
    @VisibleForTesting
    public void clearActiveMemoryRecord(@NonNull AccountInfo accountInfo) {
        AccountInfo.setActiveHealingMemoryRecord(accountInfo, null, 4);
    }

    /**
     * Delegates removal of the stored active child to AccountInfo.
     */
    @VisibleForTesting
    public void removeActiveChild(AccountInfo accountInfo) {
        AccountInfo.removeActiveChild(accountInfo);
    }

    /**
     * Public and unannotated, unlike its sibling wrappers, but it is used the same way by
     * setupActiveChild.
     */
    public void setActiveChild(AccountInfo accountInfo, Child child) {
        AccountInfo.setActiveChild(accountInfo, child);
    }

    /**
     * Stores the given record as the account's active trying-to-conceive record.
     */
    @VisibleForTesting
    public void setActiveTryingToConceive(@NonNull AccountInfo accountInfo, @NonNull TryingToConceive tryingToConceive) {
        AccountInfo.setActiveTryingToConceive(accountInfo, tryingToConceive);
    }

    @VisibleForTesting
    public void clearActiveTryingToConceive(@NonNull AccountInfo accountInfo) {
        AccountInfo.setActiveTryingToConceive(accountInfo, null);
    }

    @Nullable
    @VisibleForTesting
    public MemoryRecord getActiveMemoryRecord(AccountInfo accountInfo) {
        return AccountInfo.getActiveHealingMemoryRecord(accountInfo);
    }

    @Nullable
    @VisibleForTesting
    public Child getActiveChild(AccountInfo accountInfo) {
        return AccountInfo.getActiveChild(accountInfo);
    }

    @Nullable
    @VisibleForTesting
    public TryingToConceive getActiveTryingToConceive(@NonNull AccountInfo accountInfo) {
        return AccountInfo.getActiveTryingToConceive(accountInfo);
    }

    /**
     * Requires account and user, otherwise it throws IllegalStateException. It builds all database
     * operations against the stored snapshot and applies them in one batch. It then re-reads the
     * stored rows to update the active selections, performs a pending email change, and saves lead
     * source and tracking data. RemoteException or OperationApplicationException from applyBatch
     * propagates before any active-selection step runs.
     */
    @NonNull
    public Status execute() throws RemoteException, OperationApplicationException {
        if (account == null) {
            throw new IllegalStateException("Account is missing. See #setAccount(Account)");
        }
        if (user == null) {
            throw new IllegalStateException("User is missing. See #setUser(User)");
        }
        // Reset per run, so tracking is notified only about UIDs discovered in this call.
        serverUidsByLocalId = new LinkedHashMap<>();
        // The active healing record is not needed here because setupActiveMemoryRecord reads it
        // from AccountInfo itself.
        LocalInfo localData = getLocal(context, resolver, account, true, true, false, true, false);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        long localUserId = localData.getLocalUserId();
        // Read once, so every consent operation in this batch uses the same snapshot.
        ConsentSnapshot consentSnapshot = this.consentSnapshot;
        Status status = new Status(account);

        // The user operation must be first: for a new user, putUserIdOrBackReference points later
        // rows at operation index 0.
        applyUserChanges(localUserId,
                localData.getUser(),
                user,
                consentSnapshot, operations, status);

        // Children are handled before memory records because applyMemoryRecordChildReference reads
        // the UID maps filled here.
        Child[] allChildren = user.getChildren();
        applyChildChanges(localUserId,
                localData.getChildren(),
                allChildren,
                consentSnapshot, operations, status);

        // Memory records are compared with the stored ones and their child links resolved.
        MemoryRecord[] memoryRecords = user.getMemoryRecords();
        applyMemoryRecordChanges(localUserId,
                localData.getMemoryRecords(),
                memoryRecords,
                consentSnapshot, operations, status);

        // The trying-to-conceive record is handled last; its insert adds its own consent snapshot
        // right after it.
        TryingToConceive tryingToConceive = user.getTryingToConceive();
        applyTryingToConceiveChanges(localUserId,
                localData.getTryingToConceive(),
                tryingToConceive,
                consentSnapshot, operations, status);
        // Nothing is written when no part differs, and the stored snapshot is then reused below
        // instead of being queried again.
        boolean hasNewData = !operations.isEmpty();
        if (hasNewData) {
            // All operations go to the provider in one applyBatch call, so back-reference indexes
            // refer to positions in this list.
            ContentProviderResult[] results = resolver.applyBatch("com.zennezo.provider", operations);
            // For new user, grab created user ID
            if (localUserId == -1) {
                // results[0] belongs to the user insert because that operation was added first;
                // its URI carries the new row id.
                if (results.length > 0) {
                    Uri itemUri = results[0].uri;
                    if (itemUri != null) {
                        localUserId = ContentProviderUtils.parseItemId(itemUri);
                    }
                }
            }
        }
        Account account = getAccount();
        if (setupActiveMemoryRecordsEnabled) {
            // After a write, the records are queried again so that newly inserted rows have their
            // local ids.
            MemoryRecord[] localMemoryRecords = hasNewData ? getLocalMemoryRecords(resolver, localUserId) : localData.getMemoryRecords();
            setupActiveMemoryRecord(account,
                    user.getActiveMemoryRecord(),
                    // memory records stored to database
                    localMemoryRecords,
                    status);
        }
        if (setupActiveChildEnabled) {
            // Children are re-read after a write so the active child can be chosen among rows that
            // have local ids.
            Child[] localChildren = hasNewData ? getLocalChildren(resolver, localUserId) : localData.getChildren();
            setupActiveChild(account, localChildren, status);
        }
        if (setupActiveTryingToConceiveEnabled) {
            // Re-read after a write, otherwise taken from the snapshot, so the comparison sees the
            // row as stored.
            TryingToConceive tryingToConceive1 = hasNewData ?
                    getLocalTryingToConceiveRecord(resolver, localUserId)
                    : localData.getTryingToConceive();
            setupActiveTryingToConceive(account,
                    user.getTryingToConceive(),
                    // ttc record stored to database
                    tryingToConceive1,
                    status);
        }
        // A pending email was set by applyUserChanges when the incoming email differed from the
        // account name.
        if (Status.getPendingEmail(status) != null) {
            String newEmail = Status.getPendingEmail(status);
            // Runs the email change command synchronously and takes the resulting account from the
            // returned bundle; success depends on that account being non-null.
            Account newAccount = (Account) new ChangeAccountEmailCommand(this.account, newEmail).execute(context, null)
                    .getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
            status.newAccount = newAccount;
            status.success = newAccount != null;
        } else {
            status.success = true;
        }
        // Lead source is saved only when the user row or children actually produced operations (or
        // setupActiveChild marked the user changed).
        if (status.isUserChanged) {
            TrackingManager2Helper.saveUserLeadSource(context, leadSource, leadMedium);
        }
        if (status.isChildrenChanged) {
            TrackingManager2Helper.saveChildLeadSource(context, leadSource, leadMedium);
        }
        // Notify tracking about children that received a server UID
        if (!serverUidsByLocalId.isEmpty()) {
            TrackingManager2 trackingManager = TrackingManager2.getInstance(context);
            for (Map.Entry<Long, String> entry : serverUidsByLocalId.entrySet()) {
                trackingManager.notifyChildIdReceived(entry.getKey(), entry.getValue());
            }
        }
        // The caller receives the collected flags; nothing here calls notifyChanges.
        return status;
    }

    /**
     * Compares only the user's own fields by detaching the nested records, comparing, and putting
     * them back at the end in every branch. On a difference it writes an update, or an insert when
     * no local user exists. The login-notification flag is set for a new user, a changed server id
     * or UID, or a screen name that was empty and now has a value. A new user insert is followed
     * by a consent snapshot of type 0.
     */
    public final void applyUserChanges(long localUserId,
                                  @Nullable User localUser,
                                  @NonNull User updatedUser,
                                  @Nullable ConsentSnapshot consentSnapshot,
                                  @NonNull ArrayList<ContentProviderOperation> operations,
                                  @NonNull Status status) {
        // Prepare children
        Child[] children = updatedUser.getChildren();
        // Nested arrays are swapped for empty ones so User.equals does not see children or
        // records; the originals are held in locals and restored below.
        updatedUser.setChildren(new Child[0]);
        // Prepare memory records
        MemoryRecord[] records = updatedUser.getMemoryRecords();
        updatedUser.setMemoryRecords(new MemoryRecord[0]);
        // Prepare active healing memory record
        MemoryRecord activeHealingMemoryRecord = updatedUser.getActiveMemoryRecord();
        updatedUser.setActiveMemoryRecord(null);
        // Prepare trying to conceive
        TryingToConceive tryingToConceive = updatedUser.getTryingToConceive();
        updatedUser.setTryingToConceive(null);
        // Compare user data without nested records
        if (!updatedUser.equals(localUser)) {
            // Example: a stored user with an empty screen name and an incoming user with a
            // non-empty one sets the flag even when the ids match.
            status.notifyAccountStateLogin = localUser == null
                    || updatedUser.getServerId() != localUser.getServerId()
                    || !ObjectsCompat.equals(updatedUser.getServerUid(), localUser.getServerUid())
                    || (TextUtils.isEmpty(localUser.getScreenName())
                        && !TextUtils.isEmpty(updatedUser.getScreenName()));
            // The values come from the incoming user, with its nested records detached.
            ContentValues cv = UserCursorHelper.toContentValues(updatedUser);
            Account account = getAccount();
            String email = updatedUser.getEmail();
            if (!account.name.equalsIgnoreCase(email)) {
                Status.setPendingEmail(status, email);
                // !!! Make sure we assign account email
                cv.put("Email", account.name);
            }
            // Read into a local because a Boolean has to be unboxed after the null check.
            Boolean userDirty = this.userDirty;
            if (userDirty != null) {
                cv.put("mSyncStatusId", userDirty ? 1 : 0);
            }
            // AddressStatus is put explicitly after the general conversion.
            cv.put("AddressStatus", updatedUser.getAddressStatus());

            // Both URIs are signed for the account and flagged as sync-adapter calls; an update
            // targets the stored row by its local id.
            ContentProviderOperation.Builder builder = localUser != null ?
                    ContentProviderOperation.newUpdate(ContractUtils.addCallerIsSyncAdapterParameter(
                            WTEContract.signByAccount(Uri.withAppendedPath(WTEContract.User.CONTENT_URI,
                                    String.valueOf(localUserId)), account))) :
                    ContentProviderOperation.newInsert(ContractUtils.addCallerIsSyncAdapterParameter(
                            WTEContract.signByAccount(WTEContract.User.CONTENT_URI, account)));
            operations.add(builder.withValues(cv).build());
            status.isUserChanged = true;
            // Added right after the user insert, so the snapshot's back reference resolves to the
            // new user row.
            if (localUser == null) {
                addConsentSnapshotOperation(consentSnapshot, 0, operations);
            }
        }
        // Restore children
        updatedUser.setChildren(children);
        // Restore memory records
        updatedUser.setMemoryRecords(records);
        // Restore active healing memory record
        updatedUser.setActiveMemoryRecord(activeHealingMemoryRecord);
        // Restore trying to conceive record
        updatedUser.setTryingToConceive(tryingToConceive);
    }

    /**
     * Clears both UID maps, then splits the children into inserted, changed, removed and unchanged
     * sets with ChildrenMatcher. Inserts get a creation date, the user id or back reference, and
     * an optional consent snapshot of type 1. Updates keep the stored ChildrenCount and record
     * UIDs that are new to the stored row. Deletes run only when cleanup is allowed. Unchanged
     * pairs just fill the UID-to-local-id cache used by memory record linking.
     */
    public final void applyChildChanges(long localUserId,
                                   @NonNull Child[] localChildren,
                                   @NonNull Child[] updatedChildren,
                                   @Nullable ConsentSnapshot consentSnapshot,
                                   @NonNull ArrayList<ContentProviderOperation> operations,
                                   @NonNull Status status) {
        // The maps must reflect only this batch; stale indexes would point back-references at the
        // wrong operations.
        pendingChildIndexes.clear();
        childLocalIdsByUid.clear();
        Uri childrenUri = ContractUtils.addCallerIsSyncAdapterParameter(
                WTEContract.signByAccount(WTEContract.Child.CONTENT_URI, getAccount()));

        ChildrenMatcher matcher = ChildrenMatcher.getInstance(localChildren, updatedChildren);
        // One timestamp is shared by every child written in this run, both as DateCreated on
        // inserts and as DateModified on all writes.
        long insertDateCreated = System.currentTimeMillis();
        {
            List<Child> insertSet = matcher.getInserted();
            // A null list from the matcher is treated as empty.
            if (insertSet != null) for (Child child : insertSet) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(childrenUri);
                ContentValues cv = childToContentValues(child, insertDateCreated);
                putUserIdOrBackReference(localUserId, builder, "mUserId", cv);
                cv.put("DateCreated", insertDateCreated);
                builder.withValues(cv);
                operations.add(builder.build());
                if (!TextUtils.isEmpty(child.getServerUid())) {
                    // The index is taken before the consent operation is appended, so it points at
                    // this child's insert rather than the snapshot.
                    int pendingIndex = operations.size() - 1;
                    pendingChildIndexes.put(child.getServerUid(), pendingIndex);
                }
                status.isChildrenChanged = true;
                // The consent snapshot back-references operations.size() - 1, which at this moment
                // is the child insert just added.
                addConsentSnapshotOperation(consentSnapshot, 1, operations);
            }
        }
        {
            List<Pair<Child, Child>> updateSet = matcher.getChanged();
            if (updateSet != null) for (Pair<Child, Child> pair : updateSet) {
                // In each pair, first is the incoming child and second is the stored one, whose
                // local id addresses the row.
                long localId = pair.second.getLocalId();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                        Uri.withAppendedPath(childrenUri, String.valueOf(localId)));
                // Values come from the incoming child, while the target row and the preserved
                // ChildrenCount come from the stored one.
                ContentValues cv = childToContentValues(pair.first, insertDateCreated);
                putUserIdOrBackReference(localUserId, builder, "mUserId", cv);
                // Keep the local children count
                cv.put("ChildrenCount", pair.second.getChildrenCount());
                builder.withValues(cv);
                operations.add(builder.build());
                // A stored child with an empty UID receiving a UID is recorded for tracking; any
                // non-empty UID is cached for record linking.
                if (!TextUtils.isEmpty(pair.first.getServerUid())) {
                    if (TextUtils.isEmpty(pair.second.getServerUid())) {
                        // Found a new UID for a local child
                        serverUidsByLocalId.put(localId, pair.first.getServerUid());
                    }
                    childLocalIdsByUid.put(pair.first.getServerUid(), localId);
                }
                status.isChildrenChanged = true;
            }
        }
        {
            List<Child> removeSet = matcher.getRemoved();
            // Deletes address the stored local id of each child the incoming list no longer
            // contains.
            if (childrenCleanupAllowed && removeSet != null) for (Child child : removeSet) {
                operations.add(ContentProviderOperation.newDelete(
                        Uri.withAppendedPath(childrenUri, String.valueOf(child.getLocalId()))).build());
                status.isChildrenChanged = true;
            }
        }
        {
            List<Pair<Child, Child>> noChangesSet = matcher.getNotChanged();
            // Unchanged children produce no operation and only contribute their stored local id to
            // the cache.
            if (noChangesSet != null) for (Pair<Child, Child> pair : noChangesSet) {
                // Build cache of UIDs for reference
                childLocalIdsByUid.put(pair.first.getServerUid(), pair.second.getLocalId());
            }
        }
    }

    /**
     * Writes inserts and updates for memory records with their user and child links, and deletes
     * only removed records that have a local child id. Inserted records resolve their child
     * through the maps filled by applyChildChanges, so that method must run first in the same
     * batch.
     */
    public final void applyMemoryRecordChanges(long localUserId,
                                          @NonNull MemoryRecord[] localMemoryRecords,
                                          @NonNull MemoryRecord[] updatedMemoryRecords,
                                          ConsentSnapshot consentSnapshot,
                                          @NonNull ArrayList<ContentProviderOperation> operations,
                                          @NonNull Status status) {
        // Unlike the children URI, this one is not signed by account; it is only flagged as a
        // sync-adapter call.
        Uri memoryRecordsUri = ContractUtils.addCallerIsSyncAdapterParameter(WTEContract.MemoryRecords.CONTENT_URI);

        MemoryRecordsMatcher matcher = MemoryRecordsMatcher.getInstance(localMemoryRecords, updatedMemoryRecords);
        {
            List<MemoryRecord> insertSet = matcher.getInserted();
            if (insertSet != null) for (MemoryRecord record : insertSet) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(memoryRecordsUri);
                ContentValues cv = memoryRecordToContentValues(record);
                putUserIdOrBackReference(localUserId, builder, "user_id", cv);
                // With no stored match, the child link comes from a pending insert index or the
                // cached local id.
                applyMemoryRecordChildReference(record, null, builder, cv);
                builder.withValues(cv);
                operations.add(builder.build());
                status.isMemoryRecordsChanged = true;
            }
        }
        {
            List<Pair<MemoryRecord, MemoryRecord>> updateSet = matcher.getChanged();
            if (updateSet != null) for (Pair<MemoryRecord, MemoryRecord> pair : updateSet) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                        Uri.withAppendedPath(memoryRecordsUri, String.valueOf(pair.second.getLocalId())));
                ContentValues cv = memoryRecordToContentValues(pair.first);
                putUserIdOrBackReference(localUserId, builder, "user_id", cv);
                // For an update, the stored record's local child id can be copied onto the
                // incoming one.
                applyMemoryRecordChildReference(pair.first, pair.second, builder, cv);
                builder.withValues(cv);
                operations.add(builder.build());
                status.isMemoryRecordsChanged = true;
            }
        }
        {
            List<MemoryRecord> removeSet = matcher.getRemoved();
            // A null removed list or disabled cleanup leaves every stored record in place.
            if (memoryRecordsCleanupAllowed && removeSet != null) for (MemoryRecord record : removeSet) {
                // Delete only records linked to a local child
                if (record.getLocalChildId() != -1) {
                    operations.add(ContentProviderOperation.newDelete(
                            Uri.withAppendedPath(memoryRecordsUri, String.valueOf(record.getLocalId()))).build());
                    status.isMemoryRecordsChanged = true;
                }
            }
        }
    }

    /**
     * Inserts are always written and followed by a consent snapshot of type 2, while updates and
     * deletes both require tryingToConceiveCleanupAllowed. The matcher receives the optional
     * stored and incoming records directly.
     */
    public final void applyTryingToConceiveChanges(long localUserId,
                                              @Nullable TryingToConceive localTryingToConceive,
                                              @Nullable TryingToConceive updatedTryingToConceive,
                                              ConsentSnapshot consentSnapshot,
                                              @NonNull ArrayList<ContentProviderOperation> operations,
                                              @NonNull Status status) {
        Uri tryingToConceiveUri = ContractUtils.addCallerIsSyncAdapterParameter(WTEContract.TryingToConceive.CONTENT_URI);

        // Either argument may be null, so a missing stored record yields an insert and a missing
        // incoming record a removal.
        TryingToConceiveMatcher matcher = TryingToConceiveMatcher.getInstance(localTryingToConceive, updatedTryingToConceive);
        {
            List<TryingToConceive> insertSet = matcher.getInserted();
            if (insertSet != null) for (TryingToConceive record : insertSet) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(tryingToConceiveUri);
                ContentValues cv = tryingToConceiveToContentValues(record);
                putUserIdOrBackReference(localUserId, builder, "user_id", cv);
                builder.withValues(cv);
                operations.add(builder.build());
                status.isTryingToConceiveChanged = true;
                // Added right after the insert so the snapshot's back reference points at the new
                // trying-to-conceive row.
                addConsentSnapshotOperation(consentSnapshot, 2, operations);
            }
        }
        {
            List<Pair<TryingToConceive, TryingToConceive>> updateSet = matcher.getChanged();
            // Updates share the cleanup flag, so when it is false an existing row keeps its stored
            // values.
            if (tryingToConceiveCleanupAllowed && updateSet != null) for (Pair<TryingToConceive, TryingToConceive> pair : updateSet) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                        Uri.withAppendedPath(tryingToConceiveUri, String.valueOf(pair.second.getLocalId())));
                ContentValues cv = tryingToConceiveToContentValues(pair.first);
                putUserIdOrBackReference(localUserId, builder, "user_id", cv);
                builder.withValues(cv);
                operations.add(builder.build());
                status.isTryingToConceiveChanged = true;
            }
        }
        {
            List<TryingToConceive> removeSet = matcher.getRemoved();
            if (tryingToConceiveCleanupAllowed && removeSet != null) for (TryingToConceive record : removeSet) {
                operations.add(ContentProviderOperation.newDelete(
                        Uri.withAppendedPath(tryingToConceiveUri, String.valueOf(record.getLocalId()))).build());
                status.isTryingToConceiveChanged = true;
            }
        }
    }

    /**
     * A positive localUserId is written as a plain value; zero or -1 means the user row is being
     * inserted in this batch, so the column is back-referenced to operation 0, whose result is the
     * new user id. Example: a new user gets localUserId -1, so every child row receives the id
     * produced by the first operation.
     */
    public final void putUserIdOrBackReference(long localUserId,
                                          @NonNull ContentProviderOperation.Builder builder,
                                          @NonNull String columnName,
                                          @NonNull ContentValues cv) {
        // This relies on execute adding the user operation first whenever the user is new.
        if (localUserId > 0) {
            cv.put(columnName, localUserId);
        } else {
            // back reference that points to the first operation
            builder.withValueBackReference(columnName, 0);
        }
    }

    /**
     * The first argument is the record being written and the second is its stored match, or null
     * for an insert. Nothing happens unless the written record has no local child id (-1) and does
     * carry a server child UID. With a stored match, the stored local child id is copied into both
     * the object and the values. Without one, a child inserted in this batch is linked by back
     * reference to its insert operation, and otherwise the cached local id of an existing child is
     * used. When the UID appears in neither map, the column is set to null.
     */
    public final void applyMemoryRecordChildReference(@NonNull MemoryRecord localRecord,
                                                 @Nullable MemoryRecord updatedRecord,
                                                 @NonNull ContentProviderOperation.Builder builder,
                                                 @NonNull ContentValues cv) {
        String serverId = localRecord.getServerChildUid();
        // Records already linked locally, or with no server child UID, keep their values
        // unchanged.
        if (localRecord.getLocalChildId() == -1 && !TextUtils.isEmpty(serverId)) {
            // Assign local child ID
            if (updatedRecord != null) {
                // Also updates the in-memory record so later code sees the same link that is
                // written.
                long childLocalId = updatedRecord.getLocalChildId();
                localRecord.setLocalChildId(childLocalId);
                cv.put("child_local_id", childLocalId);
            } else {
                // A pending index exists only for children inserted earlier in this same batch.
                Integer pendingIndex = pendingChildIndexes.get(serverId);
                if (pendingIndex != null) {
                    builder.withValueBackReference("child_local_id", pendingIndex);
                } else {
                    // childLocalIdsByUid.get returns null for an unknown UID, and that null is
                    // what gets written.
                    cv.put("child_local_id", childLocalIdsByUid.get(serverId));
                }
            }
        }
    }

    /**
     * Chooses which stored memory record AccountInfo treats as active. Selection happens only when
     * stored records exist and the incoming active record is either reported by the user or
     * created on or after the healing release date. The stored records are sorted newest first in
     * place, and the incoming active record is matched against them. A match that differs from the
     * current one is stored, and no match leads to cleanup. Without selection, cleanup happens
     * when there is no current record or the current one is linked to a local child. Cleanup sets
     * the change flag only when a real, non-placeholder record was active.
     */
    public void setupActiveMemoryRecord(@NonNull Account account,
                                         @Nullable MemoryRecord activeMemoryRecord,
                                         @NonNull MemoryRecord[] localMemoryRecords,
                                         @NonNull Status status) {
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);
        MemoryRecord currentActiveRecord = getActiveMemoryRecord(accountInfo);
        // Example: an active record created before the release date and not reported by the user
        // gives setup false, even when stored records exist.
        boolean setup = localMemoryRecords.length > 0
                && activeMemoryRecord != null
                && (activeMemoryRecord.isUserHealingReported()
                    || activeMemoryRecord.getDateCreated() >=
                        ZenneZoConfig.HealingMode.getReleaseDate(context));
        boolean cleanup;
        if (setup) {
            // Sort values: 0 is the most recent
            Arrays.sort(localMemoryRecords, memoryRecordDateComparator);
            // Matching runs against the sorted array, so if several records could match, the
            // newest is considered first.
            MemoryRecord currentMemoryRecord = find(activeMemoryRecord, localMemoryRecords);
            cleanup = currentMemoryRecord == null;
            if (currentMemoryRecord != null) {
                if (!currentMemoryRecord.equals(currentActiveRecord)) {
                    status.isActiveMemoryRecordChanged = true;
                    // Checks whether the previous active record matches the new one; a null
                    // previous record also gives true, which makes setActiveMemoryRecord pass mode
                    // -1.
                    boolean isDifferentLoss = find(currentActiveRecord,
                            new MemoryRecord[] { currentMemoryRecord }) == null;
                    setActiveMemoryRecord(accountInfo, currentMemoryRecord, isDifferentLoss);
                }
            }
        } else {
            // A current active record without a local child id is kept when no selection takes
            // place.
            cleanup = currentActiveRecord == null || currentActiveRecord.getLocalChildId() != -1;
        }
        if (cleanup) {
            // Comparing against the inactive placeholder keeps a clear of an already cleared
            // selection from being reported; this assignment replaces any earlier value of the
            // flag.
            boolean changed = currentActiveRecord != null &&
                    !currentActiveRecord.equals(AccountInfo.buildInactiveHealingMemoryRecord());
            status.isActiveMemoryRecordChanged = changed;
            clearActiveMemoryRecord(accountInfo);
        }
    }

    /**
     * Updates the active trying-to-conceive record in AccountInfo. When both the incoming and the
     * stored records exist, the stored match is stored as active if it differs from the current
     * one. Otherwise, or when there is no match, the selection is cleared. The change flag is set
     * on clearing only when a non-placeholder record was active.
     */
    public final void setupActiveTryingToConceive(@NonNull Account account,
                                             @Nullable TryingToConceive activeTryingToConceive,
                                             @Nullable TryingToConceive localTryingToConceive,
                                             @NonNull Status status) {
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);
        TryingToConceive currentActiveRecord = getActiveTryingToConceive(accountInfo);
        boolean cleanup;
        // Both records must be present; if either is missing, the selection is cleared.
        if (localTryingToConceive != null && activeTryingToConceive != null) {
            TryingToConceive pair = find(activeTryingToConceive, localTryingToConceive);
            cleanup = pair == null;
            if (pair != null) {
                if (!pair.equals(currentActiveRecord)) {
                    status.isActiveTryingToConceiveChanged = true;
                    setActiveTryingToConceive(accountInfo, pair);
                }
            }
        } else {
            // No incoming or no stored record means there is nothing that can stay active.
            cleanup = true;
        }
        if (cleanup) {
            // Clearing an already inactive placeholder is not reported as a change.
            boolean changed = currentActiveRecord != null &&
                    !currentActiveRecord.equals(AccountInfo.buildInactiveTryingToConceive());
            status.isActiveTryingToConceiveChanged = changed;
            clearActiveTryingToConceive(accountInfo);
        }
    }

    /**
     * Chooses the account's active child among the stored children. A stored active child that is
     * itself inactive counts as no previous choice. The children are sorted by birthday, latest
     * first, in place, and the previous choice is matched against them. If that fails or gives an
     * inactive child, the first active child becomes a candidate. A changed choice is stored, and
     * the user is marked changed unless only the identity changed while gender and name stayed the
     * same. Example: with no stored choice and children A (birthday 300) and B (100), both active,
     * A is chosen, stored, and both isActiveChildChanged and isUserChanged are set.
     */
    public void setupActiveChild(@NonNull Account account,
                                  @NonNull Child[] localChildren,
                                  @NonNull Status status) {
        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);
        Child storedActiveChild = getActiveChild(accountInfo);
        Child previousActiveChild = storedActiveChild;
        // Cleared here, but storedActiveChild keeps the original so the later checks can tell
        // "none stored" from "stored but inactive".
        if (previousActiveChild != null && !previousActiveChild.isActive()) {
            // Reset inactive active child
            previousActiveChild = null;
        }
        boolean cleanup;
        // No stored children means the selection is always cleared.
        if (localChildren.length > 0) {
            // newbies are first
            Arrays.sort(localChildren, childBirthdayComparator);
            // Try find the current active child
            Child newActiveChild = find(previousActiveChild, localChildren);
            // If child is not resolved or no longer active
            if (newActiveChild == null || !newActiveChild.isActive()) {
                // Any active child may be selected when selection of the youngest one is requested
                // or neither healing nor trying to conceive is enabled
                boolean selectEligibleChild = isSelectYoungestRecordIfMissing() ||
                                                !(isHealingEnabled(accountInfo) ||
                                                isTryingToConceiveEnabled(accountInfo));
                // Get the youngest one
                Child newChildForActiveChild = findFirstActiveChild(localChildren);
                // && binds tighter than ||, so this reads: no stored choice at all, or a candidate
                // exists and is acceptable either because any active child may be picked or
                // because it passes isEligibleActiveChild.
                if (storedActiveChild == null || newChildForActiveChild != null &&
                        (selectEligibleChild || isEligibleActiveChild(newChildForActiveChild))) {
                    newActiveChild = newChildForActiveChild;
                }
            }
            // Cleanup is needed only when nothing was resolved, including the case of no stored
            // choice and no active child.
            cleanup = newActiveChild == null;
            if (newActiveChild != null) {
                if (!newActiveChild.equals(previousActiveChild)) {
                    status.isActiveChildChanged = true;
                    // newActiveChild can be inactive when the matched previous child is inactive
                    // and the candidate was rejected; that child is then removed rather than
                    // stored.
                    if (newActiveChild.isActive()) {
                        setActiveChild(accountInfo, newActiveChild);
                        // Gender and name are compared with the originally stored child, even when
                        // that child was inactive.
                        boolean simple = storedActiveChild != null &&
                                TextUtils.equals(newActiveChild.getGender(), storedActiveChild.getGender()) &&
                                TextUtils.equals(newActiveChild.getName(), storedActiveChild.getName());
                        if (!simple) {
                            status.isUserChanged = true;
                        }
                    } else {
                        // Removing the choice always counts as a user change.
                        status.isUserChanged = true;
                        removeActiveChild(accountInfo);
                    }
                }
            }
        } else {
            cleanup = true;
        }
        if (cleanup) {
            // Notify unless a stored active child was already inactive
            boolean changed = storedActiveChild == null || previousActiveChild != null;
            status.isUserChanged = changed;
            status.isActiveChildChanged = changed;
            removeActiveChild(accountInfo);
        }
    }

    /**
     * Returns the first active child in array order, which after setupActiveChild's sort is the
     * most recently born; null when none is active.
     */
    @Nullable
    public final Child findFirstActiveChild(@NonNull Child[] children) {
        Child newChildForActiveChild = null;
        for (Child c : children) {
            if (c.isActive()) {
                newChildForActiveChild = c;
                break;
            }
        }
        return newChildForActiveChild;
    }

    /**
     * Does nothing for a null snapshot. Otherwise it inserts the snapshot with the given type and
     * a ref_id back-referenced to the operation added just before it, so it must be called
     * immediately after the insert it describes.
     */
    public final void addConsentSnapshotOperation(@Nullable ConsentSnapshot consentSnapshot,
                                             int eventType,
                                             @NonNull ArrayList<ContentProviderOperation> operations) {
        if (consentSnapshot != null) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(WTEContract.ConsentSnapshots.CONTENT_URI);
            ContentValues cv = ConsentSnapshotCursorHelper.toContentValues(consentSnapshot);
            cv.put("type", eventType);
            builder.withValues(cv);
            // The back reference takes the id from the previous operation's result, so any
            // operation appended between the two would link the snapshot to the wrong row.
            builder.withValueBackReference("ref_id", operations.size() - 1);
            operations.add(builder.build());
        }
    }

    /**
     * Adds the run timestamp as DateModified to the stored child values.
     */
    @NonNull
    public final ContentValues childToContentValues(@NonNull Child child, long insertDateCreated) {
        ContentValues cv = StoredRecords.toContentValues(child);
        cv.put("DateModified", insertDateCreated);
        // A child with no server UID is written with sync status 1 and one with a UID with 0.
        cv.put("mSyncStatusId", TextUtils.isEmpty(child.getServerUid()) ? 1 : 0);
        return cv;
    }

    /**
     * Memory records are always written with sync_status 0.
     */
    @NonNull
    public final ContentValues memoryRecordToContentValues(@NonNull MemoryRecord memoryRecord) {
        ContentValues cv = StoredRecords.toContentValues(memoryRecord);
        cv.put("sync_status", 0);
        return cv;
    }

    /**
     * Trying-to-conceive rows are always written with sync_status 0.
     */
    @NonNull
    public final ContentValues tryingToConceiveToContentValues(@NonNull TryingToConceive tryingToConceive) {
        ContentValues cv = StoredRecords.toContentValues(tryingToConceive);
        cv.put("sync_status", 0);
        return cv;
    }

    @NonNull
    public ContentResolver getResolver() {
        return resolver;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    /**
     * Null until setAccount is called; execute checks this before any use.
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Sets the account
     *
     * @param account the account
     * @return this
     */
    public UserInsertHelper setAccount(@NonNull Account account) {
        this.account = account;
        return this;
    }

    /**
     * Each setter below returns this so the configuration can be chained before execute.
     */
    public UserInsertHelper setChildrenCleanupAllowed(boolean childrenCleanupAllowed) {
        this.childrenCleanupAllowed = childrenCleanupAllowed;
        return this;
    }

    public UserInsertHelper setConsentSnapshot(@Nullable ConsentSnapshot consentSnapshot) {
        this.consentSnapshot = consentSnapshot;
        return this;
    }

    public UserInsertHelper setMemoryRecordsCleanupAllowed(boolean memoryRecordsCleanupAllowed) {
        this.memoryRecordsCleanupAllowed = memoryRecordsCleanupAllowed;
        return this;
    }

    public UserInsertHelper setSetupActiveChildEnabled(boolean setupActiveChildEnabled) {
        this.setupActiveChildEnabled = setupActiveChildEnabled;
        return this;
    }

    public UserInsertHelper setSetupActiveMemoryRecordsEnabled(boolean setupActiveMemoryRecordsEnabled) {
        this.setupActiveMemoryRecordsEnabled = setupActiveMemoryRecordsEnabled;
        return this;
    }

    public UserInsertHelper setSetupActiveTryingToConceiveEnabled(boolean setupActiveTryingToConceiveEnabled) {
        this.setupActiveTryingToConceiveEnabled = setupActiveTryingToConceiveEnabled;
        return this;
    }

    public UserInsertHelper setTryingToConceiveCleanupAllowed(boolean tryingToConceiveCleanupAllowed) {
        this.tryingToConceiveCleanupAllowed = tryingToConceiveCleanupAllowed;
        return this;
    }

    /**
     * Returns void, so this setting cannot be part of a setter chain.
     */
    public void setSelectYoungestRecordIfMissing(boolean selectYoungestRecordIfMissing) {
        this.selectYoungestRecordIfMissing = selectYoungestRecordIfMissing;
    }

    public UserInsertHelper setUser(@NonNull User user) {
        this.user = user;
        return this;
    }

    /**
     * Passing null restores the default of leaving mSyncStatusId unwritten.
     */
    public UserInsertHelper setUserDirty(@Nullable Boolean userDirty) {
        this.userDirty = userDirty;
        return this;
    }

    /**
     * Both values are stored together and used only when execute reports user or child changes.
     */
    public UserInsertHelper setLeadSource(@Nullable String leadSource, @Nullable String leadMedium) {
        this.leadSource = leadSource;
        this.leadMedium = leadMedium;
        return this;
    }

    /**
     * Result of one execute or of several merged ones: success, per-area change flags, and the
     * original and optionally new account with any pending email. It is Parcelable, so it can be
     * passed in a Bundle or Intent.
     */
    public static class Status implements Parcelable {
        public boolean success;
        public boolean isUserChanged;
        public boolean isChildrenChanged;
        public boolean isActiveChildChanged;
        public boolean isMemoryRecordsChanged;
        public boolean isActiveMemoryRecordChanged;
        public boolean isTryingToConceiveChanged;
        public boolean isActiveTryingToConceiveChanged;
        /**
         * Set only after the email change command returns an account.
         */
        public Account newAccount;
        public String pendingEmail;
        /**
         * Account the run started with; notifyChanges reports to it unless a new account exists.
         */
        public final Account originalAccount;
        /**
         * Set by applyUserChanges for a new user, a changed server id or UID, or a newly set
         * screen name.
         */
        public boolean notifyAccountStateLogin;

        public Status(Account originalAccount) {
            this.originalAccount = originalAccount;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        public void merge(@Nullable Status other) {
            if (other != null) {
                // OR means one success among the merged results is enough for success.
                success |= other.success;
                isUserChanged |= other.isUserChanged;
                isChildrenChanged |= other.isChildrenChanged;
                isActiveChildChanged |= other.isActiveChildChanged;
                isMemoryRecordsChanged |= other.isMemoryRecordsChanged;
                isActiveMemoryRecordChanged |= other.isActiveMemoryRecordChanged;
                isTryingToConceiveChanged |= other.isTryingToConceiveChanged;
                isActiveTryingToConceiveChanged |= other.isActiveTryingToConceiveChanged;
                notifyAccountStateLogin |= other.notifyAccountStateLogin;
                // The later non-null account takes precedence.
                if (other.newAccount != null) {
                    newAccount = other.newAccount;
                }
                if (other.pendingEmail != null) {
                    pendingEmail = other.pendingEmail;
                }
            }
        }

        /**
         * Nothing is reported unless success is set. A new account takes priority and is reported
         * with code 0. The login flag reports code 0 on the original account. Otherwise a user
         * change reports 3 and any active-selection change reports 2, and both can fire in one
         * call.
         */
        public void notifyChanges(Context context) {
            if (success) {
                AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(context);
                // With a new account, neither the original account nor the finer-grained codes are
                // reported.
                if (newAccount != null) {
                    accountManagerHelper.notifyAccountStateChanged(newAccount, 0);
                } else if (notifyAccountStateLogin) {
                    accountManagerHelper.notifyAccountStateChanged(originalAccount, 0);
                } else {
                    // The two checks are independent, so both notifications may go out.
                    if (isUserChanged) {
                        accountManagerHelper.notifyAccountStateChanged(originalAccount, 3);
                    }
                    if (isActiveChildChanged || isActiveMemoryRecordChanged || isActiveTryingToConceiveChanged) {
                        accountManagerHelper.notifyAccountStateChanged(originalAccount, 2);
                    }
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the reading order in Status(Parcel) exactly; adding a field
         * means changing both places.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelCompat.writeBoolean(dest, success);
            ParcelCompat.writeBoolean(dest, isUserChanged);
            ParcelCompat.writeBoolean(dest, isChildrenChanged);
            ParcelCompat.writeBoolean(dest, isActiveChildChanged);
            ParcelCompat.writeBoolean(dest, isMemoryRecordsChanged);
            ParcelCompat.writeBoolean(dest, isActiveMemoryRecordChanged);
            ParcelCompat.writeBoolean(dest, isTryingToConceiveChanged);
            ParcelCompat.writeBoolean(dest, isActiveTryingToConceiveChanged);
            ParcelCompat.writeBoolean(dest, notifyAccountStateLogin);
            dest.writeParcelable(originalAccount, flags);
            dest.writeParcelable(newAccount, flags);
            dest.writeString(pendingEmail);
        }

        /**
         * Reads the fields in the same order writeToParcel wrote them.
         */
        public Status(Parcel p) {
            success = ParcelCompat.readBoolean(p);
            isUserChanged = ParcelCompat.readBoolean(p);
            isChildrenChanged = ParcelCompat.readBoolean(p);
            isActiveChildChanged = ParcelCompat.readBoolean(p);
            isMemoryRecordsChanged = ParcelCompat.readBoolean(p);
            isActiveMemoryRecordChanged = ParcelCompat.readBoolean(p);
            isTryingToConceiveChanged = ParcelCompat.readBoolean(p);
            isActiveTryingToConceiveChanged = ParcelCompat.readBoolean(p);
            notifyAccountStateLogin = ParcelCompat.readBoolean(p);
            // Account's class loader is passed so the Parcelable can be recreated outside the
            // default loader.
            originalAccount = p.readParcelable(Account.class.getClassLoader());
            newAccount = p.readParcelable(Account.class.getClassLoader());
            pendingEmail = p.readString();
        }

        /**
         * Lets Parcel and Bundle recreate Status instances and arrays of them.
         */
        public static final Creator<Status> CREATOR = new Creator<Status>() {
            @Override
            public Status createFromParcel(Parcel p) {
                return new Status(p);
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };

        /**
         * Static accessor used by execute to read the email set by applyUserChanges.
         */
        public static String getPendingEmail(Status status) {
            return status.pendingEmail;
        }

        /**
         * Stores the email and returns the same value it was given.
         */
        public static String setPendingEmail(Status status, String pendingEmail) {
            status.pendingEmail = pendingEmail;
            return pendingEmail;
        }
    }
}
