/*
 * Writes a child record for the user of an account. It either updates an existing child, found by
 * its local id or by matching against the user's stored children, or inserts a new one, with an
 * optional consent snapshot row in the same provider batch. loadInBackground does this under the
 * account locks and then saves the active child or creates a healing memory record. After the
 * locks are released it broadcasts account-change events and requests syncs. The result is a
 * SyncResult2 with a success flag and any memory record, or the exception that stopped the work.
 */
package app.loaders2;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.account.AccountHelper;
import app.account.AccountProfile;
import app.account.AccountStore;
import app.account.AccountUtil;
import app.ads2.Child;
import app.ads2.MemoryRecord;
import app.bridge.status.ResultStatus;
import app.build.ResultLoader;
import app.community.ArrayMatcher;
import app.community.UserSyncer;
import app.log.CrashLog;
import app.notification.SetupAlarmsCommand;
import app.sync.SyncSettings;
import app.sync2.AccountUriUtils;
import app.sync2.Children;
import app.sync2.ConsentSnapshots;
import app.sync2.ProviderUtils;
import app.tracking4.TrackingHelper;
import app.util2.AppUtils;
import app.helpers.AppHelpers;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshotCursorHelper;
import com.zennezo.content.commands.ChangeHealingModeCommand;
import com.zennezo.net.commands.ChildrenMatcher;
import com.zennezo.utils.HealingUtils;
import com.zennezo.utils.EmptyPregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;
import com.zennezo.utils.restorerecords.ChildCursorHelper;
import android.util.Pair;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import app.error.MappingUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Inserts or updates a {@link Child} together with its consent snapshot.
 */
public final class ChildUpsertLoader extends ResultLoader {
    /**
     * Shared by every instance; getAndIncrement gives each loader a distinct number for its log
     * tag even when loaders are built on several threads.
     */
    public static final AtomicInteger ID_COUNTER = new AtomicInteger(0);
    public static final Uri CHILDREN_URI = AppUtils.appendCissParam(Children.CONTENT_URI);

    public final Account account;
    public final Child child;
    public final Child updated;
    public final String section;
    public final String screen;
    public final String tag;
    /**
     * Set by the caller before loading; when null, no consent row is written.
     */
    public ConsentSnapshot consentSnapshot;

    // -1 when no healing mode is set
    public int healingMode = -1;

    /**
     * A null child means insert. updated must be non-null because loadInBackground reads its
     * fields unconditionally.
     */
    public ChildUpsertLoader(Context context,
                             Account account,
                             Child child,
                             Child updated,
                             String section,
                             String screen
    ) {
        super(context);
        Objects.toString(child);
        Objects.toString(updated);
        this.account = account;
        this.child = child;
        this.updated = updated;
        this.section = section;
        this.screen = screen;
        this.tag = "ChildUpdateOrInsertLoader" + ID_COUNTER.getAndIncrement();
    }

    public static void addConsentOperation(ConsentSnapshot snapshot,
                                           ArrayList<ContentProviderOperation> operations,
                                           long childId) {
        // A null snapshot adds nothing and leaves operations as they were.
        if (snapshot != null) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ConsentSnapshots.CONTENT_URI);
            ContentValues values = ConsentSnapshotCursorHelper.toContentValues(snapshot);
            values.put("type", Integer.valueOf(1));
            // With -1 the ref_id is filled at apply time from the result of the last operation
            // already in the list, so the child insert must be added immediately before this call.
            if (childId == -1L) {
                // The child is inserted by the preceding operation
                builder.withValueBackReference("ref_id", operations.size() - 1);
            } else {
                values.put("ref_id", Long.valueOf(childId));
            }
            builder.withValues(values);
            operations.add(builder.build());
        }
    }

    /**
     * Starts from the helper's column values and then overwrites the modification time, sync
     * status and owner, so those three always come from the arguments.
     */
    public static ContentValues buildValues(Child child, long dateModified, long userId) {
        ContentValues values = ChildCursorHelper.toContentValues(child);
        values.put("DateModified", Long.valueOf(dateModified));
        values.put("mSyncStatusId", Integer.valueOf(1));
        values.put("mUserId", Long.valueOf(userId));
        return values;
    }

    /**
     * Finds the child among {@code children} matching {@code child}; the found child takes the id
     * of {@code child}.
     */
    public static Child findMatchingChild(Child[] children, Child child) {
        // A null child returns null without running the matcher.
        if (child != null) {
            Child[] candidates = {child};
            ArrayMatcher matcher = new ChildrenMatcher();
            matcher.match(children, candidates);
            LinkedList added = matcher.unmatchedLeft;
            // If unmatchedLeft still holds every entry of children, nothing matched and null is
            // returned; a null unmatchedLeft goes on to the match lists.
            if (added == null || added.size() != children.length) {
                LinkedList same = matcher.strictMatches;
                // Strict matches win over loose ones, and only the first pair of a list is used.
                // The returned Child is the pair's first element, changed in place to take the
                // localId of the second element.
                if (same != null && !same.isEmpty()) {
                    Pair pair = (Pair) same.get(0);
                    Child match = (Child) pair.first;
                    match.localId = ((Child) pair.second).localId;
                    return match;
                }
                LinkedList modified = matcher.looseMatches;
                if (modified != null && !modified.isEmpty()) {
                    Pair pair = (Pair) modified.get(0);
                    Child match = (Child) pair.first;
                    match.localId = ((Child) pair.second).localId;
                    return match;
                }
            }
        }
        return null;
    }

    public final MemoryRecord createHealingRecord(Context context, AccountProfile accountProfile,
                                                  Child child, boolean notify) {
        // The lead source is saved on every call before the record is built, including calls where
        // the command later fails.
        TrackingHelper.saveMrLeadSource(context, section, screen);
        boolean born = child.hasReportedBirth;
        long currentTimeMillis = System.currentTimeMillis();
        MemoryRecord record = new MemoryRecord();
        record.dateCreated = currentTimeMillis;
        record.dateModified = currentTimeMillis;
        // healingActive is false only for healing mode 4; any other value, including -1, makes it
        // true.
        record.healingActive = this.healingMode != 4;
        record.localChildId = child.localId;
        record.name = child.name;
        long age;
        if (born) {
            long birthDate = child.birthday;
            // A birth date at or after now is moved so the age becomes exactly 1 ms. For example,
            // birthday = now + 5000 sets currentTimeMillis to birthday + 1, giving age = 1.
            // dateCreated and dateModified keep the real time set above.
            if (currentTimeMillis <= birthDate) {
                currentTimeMillis = birthDate + 1L;
                CrashLog.logError("HealingUtils", "Child birth date in the future");
            }
            age = currentTimeMillis - birthDate;
        } else {
            // For an unborn child, birthday is read as a due date. Long.MIN_VALUE means no due
            // date, and EmptyPregnancyProgress is passed instead of a timeline.
            long dueDate = child.birthday;
            long now = System.currentTimeMillis();
            // Example: a page count of 30 gives age = (30 - 42) * 604800000 = -7257600000, so the
            // value is negative before week 42.
            int weeks = MappingUtils.getPageCount(
                    dueDate != Long.MIN_VALUE ? new PregnancyTimeline(dueDate, now) : EmptyPregnancyProgress.INSTANCE, 7);
            // Weeks relative to the end of a 42 week pregnancy, in milliseconds
            age = (weeks - 42) * 604800000L;
        }
        record.timeOfLoss = age;
        int healingMode = this.healingMode;
        ChangeHealingModeCommand command = new ChangeHealingModeCommand(accountProfile.account, record, notify, healingMode);
        command.notifyResult = false;
        Bundle result = command.execute(context, null);
        // On success the record is taken from the command's result bundle; otherwise the failure
        // is logged and the locally built record is returned.
        if (ResultStatus.fromBundle(result) == ResultStatus.SUCCESS) {
            return AppHelpers.getParcelableCompat(result, ChangeHealingModeCommand.ENTRY_KEY, MemoryRecord.class);
        }
        CrashLog.logError(tag, "Unable to insert Healing memory record");
        return record;
    }

    @Override
    public final Object loadInBackground() {
        final String screen = this.screen;
        final String section = this.section;
        final String tag = this.tag;
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();

        Account account = this.account;

        AccountProfile accountProfile = AccountUtil.createProfile(context, account);

        // These flags are set inside the locked section and read after it, so events and sync
        // requests are issued only once the locks are released.
        boolean asSync = false;
        boolean asContentSync = false;
        boolean wasChildBirthChanged = false;
        boolean wasChildChanged = false;
        boolean success = false;
        MemoryRecord memoryRecord = null;

        try {
            // unlock() in the finally block releases the locks on every path, including exceptions.
            // The sync's lock too: a running sync's closing user read removes children it did not send.
            AccountManagerHelper.lock();
            AccountUtil.lock();
            final long userId = UserSyncer.queryUserId(resolver, account);
            // With no user row (userId 0 or less), nothing is written and no alarms are scheduled;
            // the result reports failure with no memory record.
            if (userId > 0) {
                final Uri uri = AccountUriUtils.appendAccountParams(account, CHILDREN_URI);
                final ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
                final Child updated = this.updated;
                // Captured before the batch; the alarms at the end are scheduled only when the
                // updated child is not live.
                final boolean synced = updated.isLive;
                final Child child = this.child;
                Child existing = null;
                boolean wasAccountChanged;
                if (child != null) {
                    // localId -1 marks a child never stored locally, so it is looked up among the
                    // user's stored children; any other id is used directly as the row to update.
                    if (child.localId == -1) {
                        Child[] childrenToCheck = UserSyncer.loadChildren(resolver, userId);
                        existing = findMatchingChild(childrenToCheck, child);
                    } else {
                        existing = child;
                    }
                    if (existing == null) {
                        // Thrown inside the try, so it ends up as a SyncResult2 carrying this
                        // exception instead of escaping the loader.
                        throw new CommandExecutionException(tag + ". Child not found.");
                    }
                    Child activeChild = AccountProfile.loadChild(accountProfile);
                    // Records whether the edited child matches the account's active child. A null
                    // active child makes findMatchingChild return null, so this is false.
                    wasAccountChanged = findMatchingChild(new Child[]{existing}, activeChild) != null;
                    if (!existing.equals(updated)) {
                        Objects.toString(child);
                        existing.toString();
                        updated.toString();
                        // The assignment inside the URI copies the stored row id onto updated, and
                        // the live-child branch below relies on it when saving.
                        ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(Uri.withAppendedPath(uri, String.valueOf(updated.localId = existing.localId)));
                        ContentValues values = buildValues(updated, System.currentTimeMillis(),
                            userId);
                        b.withValues(values);
                        operations.add(b.build());
                        success = false;
                    } else {
                        // Nothing to update
                        success = true;
                    }
                    // existing.localId is known here, so the snapshot references it directly and needs
                    // no back reference.
                    addConsentOperation(consentSnapshot, operations, existing.localId);
                } else {
                    updated.toString();
                    ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(uri);
                    long time = System.currentTimeMillis();
                    ContentValues values = buildValues(updated, time, userId);
                    values.put("DateCreated", Long.valueOf(time));
                    b.withValues(values);
                    operations.add(b.build());
                    // -1 makes the snapshot take its ref_id from the insert just added at index 0.
                    addConsentOperation(consentSnapshot, operations, -1);
                    success = false;
                    // A new child always counts as an account change, so the live or healing
                    // handling below runs for it.
                    wasAccountChanged = true;
                }

                // The list is empty only when the child was unchanged and there is no snapshot. In
                // that case success stays true and no record, event or sync follows.
                if (!operations.isEmpty()) {
                    // The operations are applied as one batch; if it throws, the catch returns the
                    // exception and none of the later steps run.
                    ContentProviderResult[] res = resolver.applyBatch("com.zennezo.provider", operations);

                    if (wasAccountChanged) {
                        if (existing != null) {
                            long oldBirthDate = existing.birthday;
                            long newBirthDate = updated.birthday;
                            wasChildBirthChanged = oldBirthDate != newBirthDate;
                            // birthday is copied onto existing before the equality test, so
                            // wasChildChanged reports only differences other than the birth date.
                            existing.birthday = newBirthDate;
                            wasChildChanged = !existing.equals(updated);
                        } else {
                            // New child
                            wasChildChanged = true;
                            wasChildBirthChanged = true;
                            asContentSync = true;
                        }
                        if (updated.isLive) {
                            if (updated.localId == -1) {
                                // Take the id of the inserted child
                                Uri childUri = res[0].uri;
                                // res[0] is the child operation. An update result carries no URI,
                                // so only an insert yields an id here.
                                if (childUri != null) {
                                    // Long.parseLong throws on a non-numeric segment, and the
                                    // catch then returns a failed result even though the batch was
                                    // already applied.
                                    long id = Long.parseLong(ProviderUtils.getIdFromUri(childUri));
                                    if (id > 0) {
                                        updated.localId = id;
                                    }
                                }
                            }
                            accountProfile.saveChild(updated);
                        } else {
                            // A non-live active child gets a healing record with notify set and is
                            // treated as a birth change.
                            memoryRecord = createHealingRecord(context, accountProfile, updated, true);
                            wasChildBirthChanged = true;
                        }
                    } else if (!updated.isLive) {
                        // A non-live child that is not the active one gets a record without notify
                        // and triggers a full content sync.
                        memoryRecord = createHealingRecord(context, accountProfile, updated, false);
                        asContentSync = true;
                    }
                    asSync = true;

                    TrackingHelper.saveCpcLeadSource(context, section, screen);
                    success = true;
                }
                // Runs whenever a user exists, even when no operations were applied.
                if (!synced) {
                    new SetupAlarmsCommand(account).schedule(context, null);
                }
            }
        } catch (Exception e) {
            CrashLog.logErrorWithCause(tag, "Operation failed. section=" + section + ", screen=" + screen, e);
            return new SyncResult2(e);
        } finally {
            // The locks are released in the reverse order of locking.
            AccountUtil.unlock();
            AccountManagerHelper.unlock();
        }

        AccountStore accountStore = AccountHelper.getInstance(context);
        if (wasChildBirthChanged) {
            accountStore.sendAccountChanged(2, null);
        }
        if (wasChildChanged) {
            accountStore.sendAccountChanged(3, null);
        }
        if (asContentSync) {
            // Requests a sync for the first four authorities, so SyncSettings.authorities must
            // hold at least four entries. Otherwise only the main provider is synced, and only
            // when something was written.
            String[] authorities = SyncSettings.authorities;
            for (int index = 0; index < 4; index++) {
                SyncSettings.requestSync(authorities[index], account, new Bundle(2));
            }
        } else if (asSync) {
            ContentResolver.requestSync(account, "com.zennezo.provider", Bundle.EMPTY);
        }

        // success is true when the batch ran or nothing needed writing, and false when no user was
        // found.
        return new SyncResult2(Boolean.valueOf(success), memoryRecord);
    }
}
