/*
 * Reconciles a pending user, with its children, memory records, healing-mode record and
 * trying-to-conceive entry, against what the content provider stores for an account, then
 * refreshes the per-account selections kept in AccountProfile. sync() loads the stored state
 * through loadSyncState, uses ArrayMatcher results to choose inserts, updates and deletes, and
 * collects them in one ContentProviderOperation batch: user row first, then children, records and
 * conceive rows. Later entries point at earlier ones by batch index: a new user's rows
 * back-reference operation 0, records back-reference child inserts kept in pendingParents, and
 * snapshot inserts back-reference the operation just before them. After applyBatch it re-reads
 * stored rows, resolves the healing mode, selected child and conceive data, runs any email change,
 * and reports what changed in the returned AccountSyncState. account and user must be set before
 * sync is called.
 */
package app.community;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.ads2.ConceptionAttempt;
import app.ads2.Child;
import app.ads2.MemoryRecord;
import app.ads2.Pregnancy;
import app.consent.util.IntentActions;
import app.database.CursorMapper;
import app.forms.SwitchComparator;
import app.helpers.AppHelpers;
import app.log.CrashLog;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import app.storage.CacheStore;
import app.sync2.AccountUriUtils;
import app.sync2.Children;
import app.sync2.ConsentSnapshots;
import app.sync2.MemoryRecords;
import app.sync2.MemoryRecordsMerged;
import app.sync2.ProviderUtils;
import app.sync2.TryingToConceive;
import app.sync2.Users;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import app.util.AbstractEncoder;
import app.util2.AppUtils;

import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshotCursorHelper;
import com.zennezo.content.commands.ChangeAccountEmailCommand;
import com.zennezo.net.commands.ChildrenMatcher;
import com.zennezo.net.commands.MemoryRecordsMatcher;
import com.zennezo.net.commands.TryingToConceiveMatcher;
import com.zennezo.utils.restorerecords.ChildCursorHelper;
import com.zennezo.utils.restorerecords.MemoryRecordCursorHelper;
import com.zennezo.utils.restorerecords.TryingToConceiveCursorHelper;
import com.zennezo.utils.restorerecords.UserCursorHelper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class UserSyncer {

    /**
     * Sorts stored children before findMatch so the first matching child picked by syncChildren
     * does not depend on query row order.
     */
    public static final SwitchComparator CHILD_ORDER = new SwitchComparator(11);

    /**
     * Sorts stored records before the healing-mode findMatch in sync, for the same reason as
     * CHILD_ORDER.
     */
    public static final SwitchComparator RECORD_ORDER = new SwitchComparator(12);

    public final Context context;

    public final ContentResolver resolver;

    /**
     * Server uid of a pending child mapped to the local id of the stored child it matched; filled
     * by the child step of sync and read by putChildLocalId when no child insert in the batch
     * carries that uid.
     */
    public final HashMap<String, Long> adoptions = new HashMap<>();

    /**
     * Server uid of a pending child mapped to the batch index of its insert operation, so a record
     * in the same batch can back-reference the new child's id before it exists.
     */
    public final HashMap<String, Integer> pendingParents = new HashMap<>();

    /**
     * syncKey and syncTag are passed to TrackingHelper at the end of sync when the user row or
     * children changed.
     */
    public String syncKey;

    public String syncTag;

    /**
     * Tri-state: null leaves the stored mSyncStatusId untouched, true writes 1, false writes 0.
     */
    public Boolean syncEnabled;

    /**
     * When true, syncChildren may switch to the first live stored child even while healing mode or
     * trying to conceive is enabled.
     */
    public boolean preferLocal;

    /**
     * The flags below gate the delete and resolve steps of sync; all start as true.
     */
    public boolean deleteStaleChildren = true;

    public boolean resolveChildren = true;

    public boolean resolveRecords = true;

    public boolean deleteStaleRecords = true;

    public boolean resolveConceives = true;

    public boolean deleteStaleConceives = true;

    /**
     * Inserted with a back-reference after a new user row (type 0), each child insert (type 1) and
     * each conceive insert (type 2); null skips all of them.
     */
    public ConsentSnapshot snapshot;

    public Account account;

    public Pregnancy user;

    /**
     * Local child id mapped to the server uid that child just received in this sync; LinkedHashMap
     * keeps insertion order for the tracker flush at the end of sync.
     */
    public LinkedHashMap<Long, String> previousFlags;
    public UserSyncer(Context context,ContentResolver resolver) {
        this.context = context;
        this.resolver = resolver;
    }

    /**
     * Must be called right after adding the operation the snapshot belongs to: ref_id
     * back-references index size() - 1, so with children already at indexes 0..3 the snapshot
     * points at 3. With an empty list the index would be -1.
     */
    public static void addSnapshotInsert(ConsentSnapshot snapshot, int type, ArrayList<ContentProviderOperation> operations) {
        if (snapshot != null) {
            Uri snapshotUri = ConsentSnapshots.CONTENT_URI;
            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(snapshotUri);
            ContentValues values = ConsentSnapshotCursorHelper.toContentValues(snapshot);
            values.put("type", type);
            operationBuilder.withValues(values);
            operationBuilder.withValueBackReference("ref_id", operations.size() - 1);
            operations.add(operationBuilder.build());
        }
    }

    /**
     * Matches one item against a collection with a matcher built by reflection. The item is the
     * left side, so any unmatchedLeft means no partner and returns null; otherwise the first loose
     * match wins over the first strict match, and each returns the pair's first, which in sync is
     * the element from the right-hand array, here the collection. A null item or a failed
     * instantiation also returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T findMatch(Class<?> factoryClass, Class<T> itemClass, T itemToMatch, T[] collection) {
        if (itemToMatch != null) {
            try {
                ArrayMatcher factory = (ArrayMatcher) factoryClass.getDeclaredConstructor().newInstance();
                final T[] unknowns = (T[]) Array.newInstance(itemClass, 1);
                unknowns[0] = itemToMatch;
                factory.match(unknowns, collection);

                List<T> unmatchedLeft = factory.unmatchedLeft;
                if (unmatchedLeft != null && !unmatchedLeft.isEmpty()) {
                    return null;
                }

                List<Pair<T, T>> options = factory.looseMatches;
                if (options != null && !options.isEmpty()) {
                    return options.get(0).first;
                }

                options = factory.strictMatches;
                if (options != null && !options.isEmpty()) {
                    return options.get(0).first;
                }

                // Reached when the item is neither unmatched nor in a match list; the item itself
                // is returned.
                return itemToMatch;
            } catch (IllegalAccessException
                    | InstantiationException
                    | NoSuchMethodException
                    | InvocationTargetException e) {
                CrashLog.logError("R6.V1", "Unable to instantiate matcher for class: " + factoryClass);
            }
        }

        return null;
    }

    /**
     * Reads the stored user row for the account by case-insensitive email and, only when it
     * exists, its children and the optional records, healing-mode record and conceive entry. The
     * CacheStore holds local id (-1 when no row), user, children, records and conceive in that
     * order; sync reads them back as longValue, primary, secondary, tertiary and extra.
     */
    public static CacheStore loadSyncState(Context context,
                                           ContentResolver resolver,
                                           Account account,
                                           boolean includeMemories,
                                           boolean includeHealingMode,
                                           boolean includeConceive,
                                           boolean attachToUser) {

        Pregnancy cachedUser = null;
        long localId = -1;

        Uri queryUri = Users.CONTENT_URI;
        String[] columnNames = UserCursorHelper.PROJECTION;
        // _id is placed at column 0 so getLong(0) below reads the local id; the next 19 columns
        // are copied from UserCursorHelper.PROJECTION, which must have at least 19 entries.
        String[] projection = new String[20];
        projection[0] = "_id";
        System.arraycopy(columnNames, 0, projection, 1, 19);

        Cursor cursor = AbstractEncoder.contentResolverQuery(
                resolver,
                queryUri,
                projection,
                "Email=? COLLATE NOCASE",
                new String[]{account.name},
                null,
                null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    cachedUser = new UserCursorHelper(cursor).readObject(cursor);
                    localId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        // Children and records
        Child[] cachedChildren = new Child[0];
        // Empty arrays, not null, so callers can take length and run matchers even when no user
        // row exists.
        MemoryRecord[] cachedRecords = new MemoryRecord[0];
        ConceptionAttempt cachedConceive = null;

        if (cachedUser != null) {
            // Children are always loaded once a user row exists; the include flags control only
            // the other three parts.
            cachedChildren = loadChildren(resolver, localId);

            if (includeMemories) {
                queryUri = MemoryRecordsMerged.CONTENT_URI;
                cachedRecords = queryObjects(resolver, queryUri,
                        MemoryRecordCursorHelper.PROJECTION,
                        "user_id=?",
                        new String[]{String.valueOf(localId)},
                        MemoryRecord.class,
                        MemoryRecordCursorHelper.class);
            }

            MemoryRecord cachedHealingMode = null;
            if (includeHealingMode) {
                // The healing-mode record lives in the account profile, not in the provider
                // tables.
                AccountProfile profile = AccountUtil.createProfile(context, account);
                cachedHealingMode = AccountProfile.loadHealingMode(profile);
            }

            if (includeConceive) {
                cachedConceive = loadConceive(resolver, localId);
            }

            // When false the user object is left as read, and the loaded parts exist only in the
            // CacheStore.
            if (attachToUser) {
                // Attach the loaded data to the user
                cachedUser.children = cachedChildren;
                cachedUser.pregnancies = cachedRecords;
                cachedUser.primary = cachedHealingMode;
                cachedUser.owner = cachedConceive;
            }
        }

        return new CacheStore(localId, cachedUser, cachedChildren, cachedRecords, cachedConceive);
    }

    /**
     * Returns every stored child of the given local user id, or an empty array.
     */
    public static Child[] loadChildren(ContentResolver resolver, long localUserId) {
        Uri queryUri = Children.CONTENT_URI;
        String[] projection = ChildCursorHelper.PROJECTION;
        String selection = "mUserId=?";
        String[] selectionArgs = new String[]{String.valueOf(localUserId)};
        return queryObjects(resolver, queryUri, projection, selection, selectionArgs, Child.class, ChildCursorHelper.class);
    }

    /**
     * Queries the provider and turns each row into an object with a CursorMapper built
     * reflectively through its Cursor constructor. The array is sized to the row count and rows
     * the mapper returns as null are skipped, so it is trimmed afterwards: 5 rows with 2 nulls
     * yield a length-3 array. A null cursor or a reflection failure gives an empty array of the
     * element type; the cursor is closed in every case.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] queryObjects(ContentResolver resolver,
                                       Uri queryUri, String[] projection, String selection,
                                       String[] selectionArgs,
                                       Class<T> elementType,
                                       Class<?> mapperClass) {

        Cursor cursor = AbstractEncoder.contentResolverQuery(resolver, queryUri, projection, selection, selectionArgs, null, null);
        if (cursor != null) {
            try {
                CursorMapper mapper = (CursorMapper) mapperClass.getConstructor(Cursor.class).newInstance(cursor);
                T[] accountsArray = (T[]) Array.newInstance(elementType, cursor.getCount());
                int accountCount = 0;
                while (cursor.moveToNext()) {
                    Object object = mapper.readObject(cursor);
                    if (object != null) {
                        accountsArray[accountCount] = (T) object;
                        accountCount++;
                    }
                }

                if (accountCount != accountsArray.length) {
                    accountsArray = Arrays.copyOf(accountsArray, accountCount);
                }

                return accountsArray;
            } catch (InstantiationException
                    | InvocationTargetException
                    | NoSuchMethodException
                    | IllegalAccessException e) {
                CrashLog.logError("R6.V1", "Unable to create cursor helper from class: " + mapperClass);
            } finally {
                cursor.close();
            }
        }

        return (T[]) Array.newInstance(elementType, 0);
    }

    /**
     * Returns the local _id of the account's user row, matched by email without case, or -1 when
     * there is none.
     */
    public static long queryUserId(ContentResolver resolver, Account account) {
        long id = -1;

        Cursor cursor = AbstractEncoder.contentResolverQuery(
                resolver,
                Users.CONTENT_URI,
                new String[]{"_id"},
                "Email=? COLLATE NOCASE",
                new String[]{account.name},
                null,
                null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Returns the first stored conceive row of the user, or null; only one per user is used by
     * sync.
     */
    public static ConceptionAttempt loadConceive(ContentResolver resolver, long localUserId) {
        Uri trying = TryingToConceive.CONTENT_URI;
        trying = AppUtils.appendLmParam(trying);
        ConceptionAttempt[] conceives = queryObjects(resolver, trying, TryingToConceiveCursorHelper.PROJECTION,
                "user_id=?", new String[]{String.valueOf(localUserId)},
                ConceptionAttempt.class, TryingToConceiveCursorHelper.class);
        return (conceives.length > 0) ? conceives[0] : null;
    }

    /**
     * Puts the local user id into the values, or refers back to the user operation when the id is not known yet.
     */
    public static void putUserIdOrBackRef(long localUserId,
                                          ContentProviderOperation.Builder builder,
                                          String field, ContentValues values) {
        // Ids of 0 or below count as unknown; back-reference index 0 is right only because sync
        // always puts the user insert first when no stored user exists.
        if (localUserId > 0) {
            values.put(field, localUserId);
        } else {
            builder.withValueBackReference(field, 0);
        }
    }

    /**
     * Order matters here: the batch is built user first, then children, then records, because
     * later operations back-reference earlier indexes; the profile resolution steps run only after
     * the batch is applied so they see the committed rows.
     */
    public final AccountSyncState sync() throws OperationApplicationException, RemoteException {

        if (account == null) {
            throw new IllegalStateException("Account is missing. See #setAccount(Account)");
        }
        if (user == null) {
            throw new IllegalStateException("User is missing. See #setUser(User)");
        }
        // Reset per call so only children given a server uid in this run are reported to the
        // tracker.
        previousFlags = new LinkedHashMap<>();
        Account account = this.account;
        Context context = this.context;

        // Load the stored user, children, records and conceive data
        CacheStore cacheStore = loadSyncState(context, resolver, account, true, false, true, false);

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ConsentSnapshot snapshot = this.snapshot;
        AccountSyncState syncStatus = new AccountSyncState(this.account);

        // Temporarily drop the contents to compare our pending user vs their user
        Pregnancy newUser = user;
        Child[] pendingChildren = newUser.children;
        newUser.children = new Child[0];
        MemoryRecord[] pendingRecords = newUser.pregnancies;
        newUser.pregnancies = new MemoryRecord[0];
        MemoryRecord pendingHealingMode = newUser.primary;
        newUser.primary = null;
        ConceptionAttempt pendingConceive = newUser.owner;
        newUser.owner = null;

        Pregnancy cachedUser = (Pregnancy) cacheStore.primary;
        long localUserId = cacheStore.longValue;

        // User table
        Uri queryUri;
        // An insert or update is built only when the user fields differ. forceSync is set for a
        // new user, a changed local id or name, or a stored uid that is empty while the pending
        // one is not (the && binds inside the last term).
        if (!newUser.equals(cachedUser)) {
            // Force a sync when the identity of the user changed.
            syncStatus.forceSync = (cachedUser == null || newUser.localId != cachedUser.localId
                    || !Objects.equals(newUser.name, cachedUser.name)
                    || (TextUtils.isEmpty(cachedUser.uid)) && !TextUtils.isEmpty(newUser.uid));

            // Contents are dropped at this point
            final ContentValues values = UserCursorHelper.toContentValues(newUser);

            // When the pending id differs from the account name ignoring case, the row keeps the
            // current name as Email and the new id is carried in authToken; the account itself is
            // changed by ChangeAccountEmailCommand near the end of sync.
            String oldGamerId = account.name;
            String newGamerId = newUser.pregnancyId;
            if (!oldGamerId.equalsIgnoreCase(newGamerId)) {
                syncStatus.authToken = newGamerId;
                values.put("Email", oldGamerId);
            }

            // Only set the sync status when it was given
            if (syncEnabled != null) {
                values.put("mSyncStatusId", syncEnabled ? 1 : 0);
            }

            values.put("AddressStatus", newUser.birthType);

            ContentProviderOperation.Builder builder;

            // An existing user is updated at Users/<localUserId>; otherwise it is inserted, and
            // since this is the first operation added, the new user sits at index 0 for every
            // later back-reference.
            if (cachedUser != null) {
                queryUri = Users.CONTENT_URI;
                queryUri = Uri.withAppendedPath(queryUri, String.valueOf(localUserId));
                queryUri = AccountUriUtils.appendAccountParams(account, queryUri);
                queryUri = AppUtils.appendCissParam(queryUri);

                builder = ContentProviderOperation.newUpdate(queryUri);
            } else {
                queryUri = Users.CONTENT_URI;
                queryUri = AppUtils.appendCissParam(AccountUriUtils.appendAccountParams(account, queryUri));

                builder = ContentProviderOperation.newInsert(queryUri);
            }

            builder.withValues(values);
            operations.add(builder.build());

            syncStatus.needsRefresh = true;

            // Snapshot type 0 is only written for a newly inserted user, right after its insert.
            if (cachedUser == null) {
                addSnapshotInsert(snapshot, 0, operations);
            }
        }

        // Restore to our pending user...
        newUser.children = pendingChildren;
        newUser.pregnancies = pendingRecords;
        newUser.primary = pendingHealingMode;
        newUser.owner = pendingConceive;

        // Child table
        Child[] cachedChildren = (Child[]) cacheStore.secondary;
        Child[] childrenOurs = this.user.children;
        // Both maps are cleared so uids and batch indexes from an earlier sync cannot leak into
        // putChildLocalId.
        HashMap<String, Integer> pendingIndexes = pendingParents;
        pendingIndexes.clear();
        HashMap<String, Long> matched = adoptions;
        matched.clear();

        queryUri = Children.CONTENT_URI;
        queryUri = AccountUriUtils.appendAccountParams(account, queryUri);
        queryUri = AppUtils.appendCissParam(queryUri);

        // Stored children are the left side and pending ones the right: unmatchedRight become
        // inserts, looseMatches updates, unmatchedLeft deletes, and strictMatches only feed the
        // uid map.
        ArrayMatcher matcher = new ChildrenMatcher();
        matcher.match(cachedChildren, childrenOurs);
        List<Child> matches;
        List<Pair<Child, Child>> mismatches;
        Child child;
        // One timestamp for the whole batch, so every row written in this sync gets the same
        // modified and created time.
        long now = System.currentTimeMillis();

        // Update changes
        matches = matcher.unmatchedRight;
        if (matches != null) {
            for (Child item : matches) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(queryUri);
                final ContentValues values = ChildCursorHelper.toContentValues(item);
                values.put("DateModified", now);
                // Sync status depends on whether the child has a server uid.
                values.put("mSyncStatusId", TextUtils.isEmpty(item.serverUid) ? 1 : 0);
                // mSyncStatusId is 1 for a child without a server uid and 0 for one that has it.
                putUserIdOrBackRef(localUserId, builder, "mUserId", values);
                values.put("DateCreated", now);
                builder.withValues(values);

                operations.add(builder.build());

                if (!TextUtils.isEmpty(item.serverUid)) {
                    // index for back reference usage
                    int index = operations.size() - 1;
                    // The index is taken right after the child insert is added and before its
                    // snapshot, so it points at the child row, not the snapshot.
                    pendingIndexes.put(item.serverUid, index);
                }
                syncStatus.needsSync = true;
                addSnapshotInsert(snapshot, 1, operations);
            }
        }

        mismatches = matcher.looseMatches;
        if (mismatches != null) {
            for (Pair<Child, Child> entry : mismatches) {
                child = entry.first;
                // The pair's first is the pending child whose values are written, its second the
                // stored child whose local id names the row.
                long localChildId = entry.second.localId;
                Uri uri = Uri.withAppendedPath(queryUri, String.valueOf(localChildId));
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
                final ContentValues values = ChildCursorHelper.toContentValues(child);

                values.put("DateModified", now);
                // Sync status depends on whether the child has a server uid.
                values.put("mSyncStatusId", TextUtils.isEmpty(child.serverUid) ? 1 : 0);
                putUserIdOrBackRef(localUserId, builder, "mUserId", values);

                // Keep the stored children count.
                child = entry.second;
                // ChildrenCount comes from the stored child's parity, overriding the pending value
                // put by toContentValues.
                values.put("ChildrenCount", child.parity);
                builder.withValues(values);

                operations.add(builder.build());
                // A stored child without a uid whose pending twin has one is recorded in
                // previousFlags; every pending uid here also maps to the stored local id for
                // putChildLocalId.
                if (!TextUtils.isEmpty(entry.first.serverUid)) {
                    if (TextUtils.isEmpty(entry.second.serverUid)) {
                        // Remember children that just got a server uid.
                        previousFlags.put(localChildId, entry.first.serverUid);
                    }
                    // new result map for child_local_id lookup, with key as server uid.
                    matched.put(entry.first.serverUid, localChildId);
                }
                syncStatus.needsSync = true;
            }
        }

        matches = matcher.unmatchedLeft;
        // Stored children with no pending counterpart are deleted only when deleteStaleChildren is
        // set.
        if (deleteStaleChildren && matches != null) {
            for (Child item : matches) {
                operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(queryUri, String.valueOf(item.localId))).build());
                syncStatus.needsSync = true;
            }
        }

        // Unchanged children need no operation but their local ids must still be known to records
        // that reference them by server uid.
        mismatches = matcher.strictMatches;
        if (mismatches != null) {
            for (Pair<Child, Child> entry : mismatches) {
                matched.put(entry.first.serverUid, entry.second.localId);
            }
        }

        // MemoryRecord table
        MemoryRecord[] cachedRecords = (MemoryRecord[]) cacheStore.tertiary;
        MemoryRecord[] recordsOurs = this.user.pregnancies;

        queryUri = MemoryRecords.CONTENT_URI;
        queryUri = AppUtils.appendCissParam(queryUri);

        // Same matcher roles as for children: stored records left, pending records right.
        ArrayMatcher recordFactory = new MemoryRecordsMatcher();
        recordFactory.match(cachedRecords, recordsOurs);

        // Handle unmatched inserts
        List<MemoryRecord> unmatched;
        unmatched = recordFactory.unmatchedRight;
        if (unmatched != null) {
            for (MemoryRecord entry : unmatched) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(queryUri);
                ContentValues values = MemoryRecordCursorHelper.toContentValues(entry);
                values.put("sync_status", 0);
                putUserIdOrBackRef(localUserId, builder, "user_id", values);
                // Passing null for the stored record makes putChildLocalId link by batch
                // back-reference or by the uid map.
                putChildLocalId(entry, null, builder, values);
                builder.withValues(values);

                operations.add(builder.build());
                syncStatus.needsPush = true;
            }
        }

        // Handle unmatched updates
        List<Pair<MemoryRecord, MemoryRecord>> recordMismatches = recordFactory.looseMatches;
        if (recordMismatches != null) {
            for (Pair<MemoryRecord, MemoryRecord> entry : recordMismatches) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Uri.withAppendedPath(queryUri, String.valueOf(entry.second.localId)));
                ContentValues values = MemoryRecordCursorHelper.toContentValues(entry.first);
                values.put("sync_status", 0);
                putUserIdOrBackRef(localUserId, builder, "user_id", values);
                // For an update the stored record supplies the local child id when the pending one
                // has none.
                putChildLocalId(entry.first, entry.second, builder, values);
                builder.withValues(values);

                operations.add(builder.build());
                syncStatus.needsPush = true;
            }
        }

        // Handle unmatched deletes if applicable
        unmatched = recordFactory.unmatchedLeft;
        if (deleteStaleRecords && unmatched != null) {
            for (MemoryRecord entry : unmatched) {
                // Only records linked to a local child
                if (entry.localChildId != -1) {
                    operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(queryUri, String.valueOf(entry.localId))).build());
                    syncStatus.needsPush = true;
                }
            }
        }


        // Trying to conceive table
        ConceptionAttempt cachedConceive = (ConceptionAttempt) cacheStore.extra;
        ConceptionAttempt newConceive = this.user.owner;

        queryUri = TryingToConceive.CONTENT_URI;
        queryUri = AppUtils.appendCissParam(queryUri);

        ArrayMatcher conceptionFactory = new TryingToConceiveMatcher();
        // The single stored and pending entries are wrapped in one-element arrays, or an empty
        // array when absent, so the matcher sees zero or one on each side.
        conceptionFactory.match(cachedConceive != null ? new ConceptionAttempt[]{cachedConceive} : TryingToConceiveMatcher.EMPTY_FILTERS,
                newConceive != null ? new ConceptionAttempt[]{newConceive} : TryingToConceiveMatcher.EMPTY_FILTERS);

        // Handle unmatched inserts
        List<ConceptionAttempt> conceives = conceptionFactory.unmatchedRight;
        if (conceives != null) {
            for (ConceptionAttempt conceive : conceives) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(queryUri);
                ContentValues values = TryingToConceiveCursorHelper.toContentValues(conceive);
                values.put("sync_status", 0);
                putUserIdOrBackRef(localUserId, builder, "user_id", values);
                builder.withValues(values);

                operations.add(builder.build());
                syncStatus.flaggedOne = true;
                // Snapshot type 2 is added right after the conceive insert it back-references.
                addSnapshotInsert(snapshot, 2, operations);
            }
        }

        // Handle unmatched updates
        List<Pair<ConceptionAttempt, ConceptionAttempt>> conceiveMismatches = conceptionFactory.looseMatches;
        if (deleteStaleConceives && conceiveMismatches != null) {
            for (Pair<ConceptionAttempt, ConceptionAttempt> entry : conceiveMismatches) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Uri.withAppendedPath(queryUri, String.valueOf(entry.second.localId)));
                ContentValues values = TryingToConceiveCursorHelper.toContentValues(entry.first);
                values.put("sync_status", 0);
                putUserIdOrBackRef(localUserId, builder, "user_id", values);
                builder.withValues(values);

                operations.add(builder.build());
                syncStatus.flaggedOne = true;
            }
        }

        // Handle unmatched deletes if applicable
        conceives = conceptionFactory.unmatchedLeft;
        if (deleteStaleConceives && conceives != null) {
            for (ConceptionAttempt conceive : conceives) {
                operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(queryUri, String.valueOf(conceive.localId))).build());
                syncStatus.flaggedOne = true;
            }
        }


        // Commit changes
        ContentProviderResult[] results;
        // One applyBatch call, so all rows are written together; nothing is sent when no step
        // produced an operation.
        if (!operations.isEmpty()) {
            results = resolver.applyBatch("com.zennezo.provider", operations);

            if (localUserId == -1 && results.length > 0) {
                // Take the new user id from the first result
                Uri result = results[0].uri;
                if (result != null) {
                    localUserId = Long.parseLong(ProviderUtils.getIdFromUri(result));
                }
            }
        }


        // Resolve the healing mode record
        context = this.context;
        if (resolveRecords) {
            // Stored records are re-read only if the batch ran; otherwise the loaded ones are
            // still current.
            if (!operations.isEmpty()) {
                cachedRecords = queryObjects(resolver,
                        MemoryRecordsMerged.CONTENT_URI,
                        MemoryRecordCursorHelper.PROJECTION,
                        "user_id=?",
                        new String[]{String.valueOf(localUserId)},
                        MemoryRecord.class,
                        MemoryRecordCursorHelper.class);
            }

            boolean missing;
            MemoryRecord firstRecord = this.user.primary;
            AccountProfile profile = AccountUtil.createProfile(context, account);
            MemoryRecord priorRecord = AccountProfile.loadHealingMode(profile);

            // A pending healing-mode record is matched only when its userHealingReported flag is
            // set or its dateCreated is at or past the fixed threshold; otherwise the else branch
            // decides from the prior profile record alone.
            if (cachedRecords.length > 0 && firstRecord != null
                    && (firstRecord.userHealingReported || firstRecord.dateCreated >= 1589896800000L)) {
                // Sorted so findMatch's first loose or strict match is the same on every run.
                Arrays.sort(cachedRecords, RECORD_ORDER);
                MemoryRecord pendingRecord = findMatch(MemoryRecordsMatcher.class,
                        MemoryRecord.class,
                        firstRecord,
                        cachedRecords);
                missing = (pendingRecord == null);
                if (pendingRecord != null) {
                    // The profile is written only when the matched record differs from the one it
                    // already holds, and needsDelete reports that change.
                    if (!pendingRecord.equals(priorRecord)) {
                        syncStatus.needsDelete = true;
                        cachedRecords = new MemoryRecord[]{pendingRecord};
                        // Checks whether the prior profile record still matches the newly chosen
                        // one; null means the prior record is gone.
                        boolean pregnancyRemoved = findMatch(MemoryRecordsMatcher.class,
                                MemoryRecord.class,
                                priorRecord,
                                cachedRecords) == null;

                        pendingRecord.toString();

                        // The stored stage is kept unless it is 4 or the prior record was removed.
                        // Then a set timeOfLoss (not Long.MIN_VALUE) gives 2 when positive and -1
                        // otherwise; without it the linked child decides: -1 if it has not
                        // reported birth, 2 if it has, and the stage is kept when the child row is
                        // not found.
                        int status = profile.getHealingStage();
                        if (status == 4
                                || pregnancyRemoved) {
                            long timeOfLoss = pendingRecord.timeOfLoss;
                            if (timeOfLoss != Long.MIN_VALUE) {
                                status = (timeOfLoss > 0)
                                        ? 2
                                        : -1;
                            } else {
                                long recordChildId = pendingRecord.localChildId;
                                final Uri uri = Uri.withAppendedPath(Children.CONTENT_URI,
                                        String.valueOf(recordChildId));
                                final Child[] other = queryObjects(resolver,
                                        uri, ChildCursorHelper.PROJECTION,
                                        null,
                                        null,
                                        Child.class,
                                        ChildCursorHelper.class);

                                Child loverChild = (other.length > 0) ? other[0] : null;
                                if (loverChild != null) {
                                    status = (!loverChild.hasReportedBirth)
                                            ? -1
                                            : 2;
                                }
                            }
                        }

                        profile.setHealingMode(pendingRecord, status);
                    } else {
                        pendingRecord.toString();
                    }
                }
            } else {
                // Without a usable pending record, the profile is reset when it has no prior
                // record or when the prior one is linked to a local child.
                missing = priorRecord == null || priorRecord.localChildId != -1;
            }

            // Reset the healing mode when no record matches
            if (missing) {
                // needsDelete is set only when the prior record differs from a blank record with
                // healingActive false, so clearing an already inactive record reports no change;
                // the reset always stores null with stage 4.
                boolean changed;
                if (priorRecord != null) {
                    MemoryRecord temp = new MemoryRecord();
                    temp.healingActive = false;
                    changed = !priorRecord.equals(temp);
                } else {
                    changed = false;
                }

                syncStatus.needsDelete = changed;
                profile.setHealingMode(null, 4);
            }
        }

        // Resolve the selected child
        if (resolveChildren) {
            if (!operations.isEmpty()) {
                // Children are reloaded after a batch so syncChildren sees inserted rows with
                // their new local ids.
                cachedChildren = loadChildren(resolver, localUserId);
            }
            syncChildren(account, cachedChildren, syncStatus);
        }


        // Resolve the trying to conceive data, similar to child resolving.
        if (resolveConceives) {
            if (!operations.isEmpty()) {
                cachedConceive = loadConceive(resolver, localUserId);
            }
            newConceive = this.user.owner;
            AccountProfile profile = AccountUtil.createProfile(context, account);
            ConceptionAttempt priorConceive = AccountProfile.loadTryingToConceive(profile);
            // Starts true so the profile entry is reset unless both a stored and a pending
            // conceive entry exist and match.
            boolean missing = true;

            if (cachedConceive != null && newConceive != null) {
                // The stored entry is replaced by the match result, which is null when the pending
                // entry does not match it.
                cachedConceive = findMatch(TryingToConceiveMatcher.class, ConceptionAttempt.class, newConceive,
                        new ConceptionAttempt[]{cachedConceive});
                missing = (cachedConceive == null);
                if (cachedConceive != null) {
                    if (!cachedConceive.equals(priorConceive)) {
                        syncStatus.flaggedTwo = true;
                        cachedConceive.toString();
                        profile.setTryingToConceive(cachedConceive);
                    } else {
                        cachedConceive.toString();
                    }
                }
            }

            // Reset the stored data when nothing matches
            if (missing) {
                // flaggedTwo is set on reset only when the prior entry differs from a blank one
                // with active false.
                boolean changed;
                if (priorConceive != null) {
                    ConceptionAttempt temp = new ConceptionAttempt();
                    temp.active = false;
                    changed = !priorConceive.equals(temp);
                } else {
                    changed = false;
                }

                syncStatus.flaggedTwo = changed;
                profile.setTryingToConceive(null);
            }
        }


        // Handle account email changes
        String newGamerId = syncStatus.authToken;
        // Runs after the batch, so the user row has already been written with the current account
        // name; enabled reports whether the command returned an account in EXTRA_ACCOUNT.
        if (newGamerId != null) {
            Account linkedAccount = AppHelpers.getParcelableCompat(
                    new ChangeAccountEmailCommand(account, newGamerId).execute(context, null),
                    IntentActions.EXTRA_ACCOUNT,
                    Account.class);
            newGamerId = account.name;
            syncStatus.enabled = linkedAccount != null;
            syncStatus.linkedAccount = linkedAccount;
        } else {
            syncStatus.enabled = true;
        }


        // needsRefresh and needsSync may be set by the user, child and syncChildren steps above,
        // so these calls must stay after them.
        if (syncStatus.needsRefresh) {
            TrackingHelper.saveUserLeadSource(context, this.syncKey, this.syncTag);
        }

        if (syncStatus.needsSync) {
            TrackingHelper.saveCpcLeadSource(context, this.syncKey, this.syncTag);
        }

        // Notify the tracker about children that got a server uid
        if (!previousFlags.isEmpty()) {
            TrackingManager mTrackingManager = TrackingManager.getInstance(context);
            for (Map.Entry<Long, String> entry : previousFlags.entrySet()) {
                long eventKey = entry.getKey();
                String eventValue = entry.getValue();
                if (mTrackingManager.snowplowTracker != null) {
                    mTrackingManager.snowplowTracker.flushQueuedEvents(eventKey, eventValue);
                }
            }
        }

        return syncStatus;
    }

    /**
     * Fills child_local_id only for a record with no local child (-1) but a server child uid;
     * otherwise values are left as toContentValues made them. Relies on pendingParents and
     * adoptions having been filled by the child step of the same sync. Order of lookup: the stored
     * record's id, then a child insert in this batch by back-reference, then the uid map, which
     * puts null when the uid is in neither map.
     */
    public final void putChildLocalId(MemoryRecord note, MemoryRecord restored,
                                      ContentProviderOperation.Builder operation,
                                      ContentValues values) {
        // Link a record without a local child to the child with its server uid.
        String serverChildUid = note.serverChildUid;
        if (note.localChildId == -1 && !TextUtils.isEmpty(serverChildUid)) {
            if (restored != null) {
                // Take the local child id of the stored record.
                note.localChildId = restored.localChildId;
                values.put("child_local_id", note.localChildId);
            } else {
                // Refer back to a child inserted in the same batch, else use a known child id.
                Integer index = pendingParents.get(serverChildUid);
                if (index != null) {
                    operation.withValueBackReference("child_local_id", index);
                } else {
                    values.put("child_local_id", adoptions.get(serverChildUid));
                }
            }
        }
    }

    /**
     * Picks which stored child the account profile should hold and reports changes in state. Only
     * a live profile child counts as selected; it is matched against the sorted stored children,
     * and when that fails or finds a non-live child, the first live stored child may be chosen
     * instead. A different choice is saved (live) or clears the profile (not live); no usable
     * child resets the profile. needsRefresh is only ever raised here, except in the reset step.
     */
    public final void syncChildren(Account account, Child[] cachedChildren, AccountSyncState state)
            throws OperationApplicationException, RemoteException {
        // Child information
        Context context = this.context;
        AccountProfile profile = AccountUtil.createProfile(context, account);
        Child pendingChild = AccountProfile.loadChild(profile);
        Child selectedChild = null;

        if (pendingChild != null && pendingChild.isLive) {
            selectedChild = pendingChild;
        }

        Child child;
        Child alterChild = null;
        boolean hasChildren = cachedChildren.length > 0;
        boolean leftovers = !hasChildren;
        if (hasChildren) {
            // Must sort to find the 'first' matching child
            Arrays.sort(cachedChildren, CHILD_ORDER);
            // findMatch returns null when selectedChild is null, so a missing or non-live profile
            // child always goes to the fallback below.
            child = findMatch(ChildrenMatcher.class, Child.class, selectedChild, cachedChildren);
            if (child == null || !child.isLive) {
                // preferOther is true when preferLocal is set or neither healing mode nor trying
                // to conceive is enabled in the profile.
                boolean preferOther = preferLocal || !(profile.isHealingModeEnabled()
                        || profile.isTryingToConceiveEnabled());

                // Pick the first live child
                for (Child theirs : cachedChildren) {
                    if (theirs.isLive) {
                        alterChild = theirs;
                        break;
                    }
                }

                // The first live child replaces the match when the profile has no child, when
                // preferOther holds, or when it has a birthday but has not reported birth; with no
                // profile child and no live child, child becomes null. Otherwise a non-live match
                // is kept and leads to the profile reset below.
                if (pendingChild == null
                        || alterChild != null
                        && (preferOther
                        || (alterChild.isLive
                        && (alterChild.birthday != Long.MIN_VALUE
                        && !alterChild.hasReportedBirth)))) {
                    child = alterChild;
                }
            }

            leftovers = (child == null);
            if (child != null) {
                // needsRefresh is raised for a live child only when it is new to the profile or
                // its gender or name differs from the stored one.
                if (!child.equals(selectedChild)) {
                    final AccountProfile storage = profile;
                    state.needsUpdate = true;
                    if (child.isLive) {
                        // Store the new child
                        child.toString();
                        storage.saveChild(child);
                        if (pendingChild == null
                                || !TextUtils.equals(child.gender, pendingChild.gender)
                                || !TextUtils.equals(child.name, pendingChild.name)) {
                            state.needsRefresh = true;
                        }
                    } else {
                        child.toString();
                        state.needsRefresh = true;
                        storage.resetChildProfile();
                    }
                } else {
                    child.toString();
                }
            }
        }

        // No child matched: reset the stored child
        if (leftovers) {
            // changed is false only when the profile held a child that was not live; needsUpdate
            // is overwritten with it while needsRefresh keeps any earlier true.
            boolean changed = (pendingChild == null) || (selectedChild != null);
            profile.hasProfile();
            state.needsRefresh = state.needsRefresh || changed;
            state.needsUpdate = changed;
            profile.resetChildProfile();
        }
    }
}
