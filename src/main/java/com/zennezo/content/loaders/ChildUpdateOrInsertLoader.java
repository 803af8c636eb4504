/*
 * Saves one child record for an account in the background: it updates the stored child when an
 * original is given and inserts a new one otherwise, and it can add a consent snapshot linked to
 * that child in the same provider batch. The nested Helper puts the account, copies of both
 * children, the tracking section and screen, and the snapshot into a Bundle, then starts the
 * loader under an id the caller picks. When the load finishes, it destroys that loader and passes
 * the Response to onComplete. loadInBackground holds the AccountManagerHelper lock while it finds
 * the stored child, applies the batch and adjusts the active child or healing mode. Only after it
 * releases the lock does it post account-state notifications and request or force a sync.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.commons.contracts.ContractUtils;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshotCursorHelper;
import com.zennezo.content.ContentProviderUtils;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.ChangeHealingModeCommand;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ActiveChildSelector;
import com.zennezo.net.commands.ChildrenMatcher;
import com.zennezo.net.commands.StoredRecords;
import com.zennezo.net.commands.UserInsertHelper;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.HealingUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.ChildCursorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ChildUpdateOrInsertLoader extends AsyncLoader<ChildUpdateOrInsertLoader.Response> {

    /**
     * Shared by all instances so each gets its own log tag suffix: the third loader built in the
     * process logs as "ChildUpdateOrInsertLoader2".
     */
    public static final AtomicInteger sInstanceCounter2 = new AtomicInteger(0);

    /**
     * Carries a Boolean success flag, plus the memory record produced when the saved child is
     * inactive and not a reported birth.
     */
    public static class Response extends LoaderResponse<Boolean> {

        public final MemoryRecord healingMemoryRecord;

        public Response(@NonNull Boolean result, @Nullable MemoryRecord healingMemoryRecord) {
            super(result);
            this.healingMemoryRecord = healingMemoryRecord;
        }

        /**
         * Used for the failure path, where loadInBackground passes code 500 and the caught
         * exception; no memory record is kept.
         */
        public Response(int responseCode, String responseMsg, Exception ex) {
            super(responseCode, responseMsg, ex);
            this.healingMemoryRecord = null;
        }

        @Nullable
        public MemoryRecord getHealingMemoryRecord() {
            return healingMemoryRecord;
        }
    }

    /**
     * Subclasses supply onStart and onComplete; getLoaderId and the no-argument reconnect throw,
     * so every call must name its loader id explicitly.
     */
    public static abstract class Helper extends BaseLoaderHelper {
        public static final String TAG = FragmentUtils.getTag(Helper.class);
        public static final String ACCOUNT_KEY = ZenneZoConfig.Intent.EXTRA_ACCOUNT;
        public static final String ORIGINAL_KEY = TAG + ".ORIGINAL";
        public static final String UPDATE_KEY = TAG + ".UPDATE";
        public static final String CONSENT_SNAPSHOT_KEY = TAG + ".CONSENT_SNAPSHOT";
        public static final String SECTION_KEY = ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION;
        public static final String SCREEN_KEY = ZenneZoConfig.Intent.EXTRA_TRACKING_SCREEN;
        /**
         * Tracking values and the consent snapshot are read when update or insert builds the
         * Bundle, so setTracking and setConsentSnapshot must be called before those methods to
         * take effect.
         */
        public String trackingSection;
        public String trackingScreen;
        @Nullable
        public ConsentSnapshot consentSnapshot;

        public Helper(@NonNull Context context, @NonNull LoaderManager lm) {
            super(context, lm, 0);
        }

        @Override
        public void reconnect() {
            throw new UnsupportedOperationException("Use #reconnect(int) instead");
        }

        public void reconnect(int loaderId) {
            reconnect(loaderId, null);
        }

        /**
         * Acts only when a loader with this id already exists, and then calls the callback with
         * true before reattaching; when none exists, nothing happens and the callback is never
         * called.
         */
        public void reconnect(int loaderId, @Nullable final Consumer<Boolean> callback) {
            Loader<ChildUpdateOrInsertLoader.Response> l = getLoaderManager().getLoader(loaderId);
            if (l != null) {
                if (callback != null) {
                    callback.accept(true);
                }
                // Deliver result to callbacks immediately.
                initOrRestartLoader(loaderId, null, false);
            }
        }

        public boolean hasLoader(int loaderId) {
            Loader<ChildUpdateOrInsertLoader.Response> l = getLoaderManager().getLoader(loaderId);
            return (l != null);
        }

        public void setTracking(@Nullable String tSection, @Nullable String tScreen) {
            this.trackingSection = tSection;
            this.trackingScreen = tScreen;
        }

        /**
         * A null original sends loadInBackground down the insert branch.
         */
        public void insert(int loaderId, @NonNull Account account, @NonNull Child update) {
            update(loaderId, account, null, update);
        }

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return callbacks;
        }

        @Override
        public int getLoaderId() {
            throw new UnsupportedOperationException();
        }

        /**
         * Stores results of copy() instead of the caller's objects, so later edits by the caller
         * do not reach the queued work. Because initLoader is used, a call whose id matches a
         * loader that still exists ignores these new args and receives that loader's result.
         */
        public void update(int loaderId, @NonNull Account account, @Nullable Child original, @NonNull Child update) {
            Bundle args = new Bundle(5);
            args.putParcelable(ACCOUNT_KEY, account);
            Child copiedOriginal;
            if (original != null) {
                copiedOriginal = original.copy();
            } else {
                copiedOriginal = null;
            }
            args.putParcelable(ORIGINAL_KEY, copiedOriginal);
            args.putParcelable(UPDATE_KEY, update.copy());
            args.putString(SECTION_KEY, trackingSection);
            args.putString(SCREEN_KEY, trackingScreen);
            args.putParcelable(CONSENT_SNAPSHOT_KEY, consentSnapshot);
            initOrRestartLoader(loaderId, args, false);
        }

        public void setConsentSnapshot(@Nullable ConsentSnapshot snapshot) {
            consentSnapshot = snapshot;
        }

        public abstract void onStart(int loaderId);

        public abstract void onComplete(Loader<ChildUpdateOrInsertLoader.Response> loader, @Nullable ChildUpdateOrInsertLoader.Response r);

        /**
         * restart=true discards any loader under this id and builds a new one from args; false
         * reuses an existing loader.
         */
        public final void initOrRestartLoader(int loaderId, @Nullable Bundle args, boolean restart) {
            LoaderManager.LoaderCallbacks<?> callbacks = onCreateLoaderCallback();
            LoaderManager loaderManager = getLoaderManager();
            if (restart) {
                loaderManager.restartLoader(loaderId, args, callbacks);
            } else {
                loaderManager.initLoader(loaderId, args, callbacks);
            }
        }

        public LoaderManager.LoaderCallbacks<Response> callbacks = new LoaderManager.LoaderCallbacks<Response>() {

            @NonNull
            @Override
            public Loader<ChildUpdateOrInsertLoader.Response> onCreateLoader(int id, Bundle args) {
                // Runs only when a new loader is created, not when initLoader reuses one.
                onStart(id);

                // args must be non-null here; reconnect's null args never reach this point because
                // it only runs when the loader already exists.
                final Account account = args.getParcelable(ACCOUNT_KEY);
                final Child original = args.getParcelable(ORIGINAL_KEY);
                final Child update = args.getParcelable(UPDATE_KEY);
                final String section = args.getString(SECTION_KEY);
                final String screen = args.getString(SCREEN_KEY);
                final ConsentSnapshot consentSnapshot = args.getParcelable(CONSENT_SNAPSHOT_KEY);

                return new ChildUpdateOrInsertLoader(getContext(), account, original, update, section, screen)
                        .setConsentSnapshot(consentSnapshot);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<ChildUpdateOrInsertLoader.Response> loader, ChildUpdateOrInsertLoader.Response result) {
                // Destroying the loader before onComplete means a later reconnect with this id
                // finds nothing, and a later update with the same id starts a fresh save instead
                // of getting this result again.
                LoaderUtils.destroyLoader(getLoaderManager(), loader.getId());
                onComplete(loader, result);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Response> loader) {
            }
        };
    }

    /**
     * The child content URI tagged with the caller-is-sync-adapter parameter; loadInBackground
     * further signs it with the account before use.
     */
    public final static Uri CHILD_SYNC_URI = ContractUtils.addCallerIsSyncAdapterParameter(WTEContract.Child.CONTENT_URI);

    public final Child original;
    public final Child update;
    public final Account account;
    public final String section;
    public final String screen;
    public final String logTag;
    @Nullable
    public ConsentSnapshot consentSnapshot;

    public ChildUpdateOrInsertLoader(@NonNull Context context, @NonNull Account account,
                                     @Nullable Child original, @Nullable Child update,
                                     @Nullable String section, @Nullable String screen) {
        super(context);
        this.logTag = "ChildUpdateOrInsertLoader" + sInstanceCounter2.getAndIncrement();
        this.account = account;
        this.original = original;
        this.update = update;
        this.section = section;
        this.screen = screen;

        // Debug message is built but not logged.
        new StringBuilder().append("child = ").append(original).append(", update = ").append(update);
    }

    public ChildUpdateOrInsertLoader setConsentSnapshot(@Nullable ConsentSnapshot snapshot) {
        this.consentSnapshot = snapshot;
        return this;
    }

    @Override
    public Response loadInBackground() {
        final Context context = getContext();
        final ContentResolver cr = context.getContentResolver();
        final AccountManagerHelper amh = AccountManagerHelper.getInstance(context);
        final AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, account);

        boolean result = false;
        boolean syncRequested = false;
        boolean force = false;
        boolean notifyChildChanged = false;
        boolean notifyDueDateChanged = false;
        MemoryRecord memoryRecord = null;
        try {
            // The lock is taken inside the try so the finally below releases it on the early
            // return and on every exception.
            AccountManagerHelper.lock();

            Uri uri;
            final long userId = UserInsertHelper.getLocalId(cr, account);
            // Without a local user row there is nothing to attach a child to, so the load returns
            // false with no batch, notification or sync.
            if (userId > 0) {
                uri = WTEContract.signByAccount(CHILD_SYNC_URI, account);
            } else {
                return new Response(false, null);
            }

            Child localValue = null;
            final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(1);
            final ContentValues cv;
            final ContentProviderOperation.Builder op;
            // -1 tells addConsentSnapshotOperation to link the snapshot to the id produced by the
            // preceding insert instead of a known id.
            long userChildId = -1L;
            // Stays true on insert, so a new child always goes through the active-child handling
            // after the batch.
            boolean active = true;
            if (original != null) {
                localValue = resolveLocalChild(cr, userId, original);
                if (localValue == null) {
                    // Thrown inside the try, so it ends up as the 500 response from the catch
                    // below.
                    throw new CommandExecutionException(logTag + ". Child not found.");
                }
                userChildId = localValue.getLocalId();
                active = isActiveChild(accountInfo, localValue);
                // When the stored child already equals the update, no child operation is queued
                // but the result is still true; a consent snapshot may still be added and applied.
                if (!localValue.equals(update)) {
                    // The update URI targets the stored row by appending its local id as a path
                    // segment, so the id must be copied before the URI is built.
                    update.setLocalId(localValue.getLocalId());
                    new StringBuilder().append("Prepare update: original").append(original).append(", local=")
                            .append(localValue).append(", update=").append(update);
                    uri = Uri.withAppendedPath(uri, String.valueOf(update.getLocalId()));
                    op = ContentProviderOperation.newUpdate(uri);
                    cv = toChildValues(update, System.currentTimeMillis(), userId);
                    op.withValues(cv);
                    ops.add(op.build());
                } else {
                    result = true;
                }
                addConsentSnapshotOperation(consentSnapshot, ops, userChildId);
            } else {
                new StringBuilder().append("Prepare insert: ").append(update);
                op = ContentProviderOperation.newInsert(uri);
                final long currentTime = System.currentTimeMillis();
                cv = toChildValues(update, currentTime, userId);
                // Only inserts get DateCreated, with the same timestamp that toChildValues writes
                // as DateModified.
                cv.put("DateCreated", currentTime);
                op.withValues(cv);
                ops.add(op.build());
                // At this point the list holds only the insert, so a snapshot's back-reference
                // resolves to index 0, the new child row.
                addConsentSnapshotOperation(consentSnapshot, ops, userChildId);
            }

            // The list is empty only when an unchanged update has no snapshot; then the result is
            // true and no notification or sync happens.
            if (!ops.isEmpty()) {
                final ContentProviderResult[] res = cr.applyBatch("com.zennezo.provider", ops);
                if (active) {
                    final long dueDate;
                    // The stored birthday is saved before localValue takes the update's birthday,
                    // so the equality test that follows ignores birthday changes. Example: stored
                    // birthday 100, update 200, other fields equal: notifyChildChanged stays
                    // false, and the check below sets notifyDueDateChanged because 100 != 200.
                    if (localValue != null) {
                        dueDate = localValue.getBirthday();
                        localValue.setBirthday(update.getBirthday());
                        notifyChildChanged = !localValue.equals(update);
                    } else {
                        // Any new child already sets both notifications and forces a sync, so -1
                        // only keeps the later comparison well-defined.
                        dueDate = -1;
                        notifyDueDateChanged = true;
                        notifyChildChanged = true;
                        force = true;
                    }
                    if (dueDate != update.getBirthday()) {
                        notifyDueDateChanged = true;
                    }
                    // Set local id.
                    if (update.getLocalId() == -1 && res[0].uri != null) {
                        userChildId = ContentProviderUtils.parseItemId(res[0].uri);
                        if (userChildId > 0L) {
                            update.setLocalId(userChildId);
                        }
                    }
                    // Healing mode logic
                    if (!update.isActive()) {
                        memoryRecord = updateHealingMode(
                                context, cr, accountInfo, update, true);
                        notifyDueDateChanged = true;
                    } else {
                        setActiveChild(accountInfo, update);
                    }
                } else if (!update.isActive()) {
                    force = true;
                    memoryRecord = updateHealingMode(
                            context, cr, accountInfo, update, false);
                }
                TrackingManager2Helper.saveChildLeadSource(context, section, screen);
                result = true;
                syncRequested = true;
            }
        } catch (Exception ex) {
            Log.crashlytics(
                    logTag, "Operation failed. section=" + section + ", screen=" + screen, ex);
            return new Response(500, null, ex);
        } finally {
            AccountManagerHelper.unlock();
        }

        new StringBuilder().append("Operation ").append(result ? "success" : "fail")
                .append(". notifyDueDateChange=").append(notifyDueDateChanged)
                .append(", notifyDataChange=").append(notifyChildChanged)
                .append(", requestSync=").append(syncRequested)
                .append(", forceSync=").append(force)
                .append(", section=").append(section)
                .append(", screen=").append(screen);

        // Notifications are sent after the lock is released, due-date first and then
        // child-changed.
        if (notifyDueDateChanged) {
            amh.notifyAccountStateChanged(account, 2);
        }
        if (notifyChildChanged) {
            amh.notifyAccountStateChanged(account, 3);
        }

        // A forced sync replaces the plain request; force is set for inserts and for inactive
        // children that were not the active child.
        if (force) {
            SyncUtils.forceSync(account);
        } else if (syncRequested) {
            ContentResolver.requestSync(account, "com.zennezo.provider", Bundle.EMPTY);
        }

        return new Response(result, memoryRecord);
    }

    /**
     * Treats the given child as the only stored entry and probes it with the account's active
     * child, so this is false when there is no active child or the matcher reports the child as
     * removed.
     */
    public final boolean isActiveChild(@NonNull AccountInfo aInfo, @NonNull Child child) {
        final Child activeChild = AccountInfo.getActiveChild(aInfo);
        return findMatchingChild(new Child[]{child}, activeChild) != null;
    }

    // Matches the probe against the stored children and returns it with the matched local id.
    @Nullable
    public static Child findMatchingChild(@NonNull Child[] stored, @Nullable Child probe) {
        Child localValue = null;
        if (probe != null) {
            final ChildrenMatcher mc = ChildrenMatcher.getInstance(stored, new Child[]{probe});
            final List<Child> removed = mc.getRemoved();
            List<Pair<Child, Child>> changedChildren;
            Pair<Child, Child> localChild;
            if (removed != null && removed.size() == stored.length) {
                localValue = null;
            } else if ((changedChildren = mc.getChanged()) != null && !changedChildren.isEmpty()) {
                localChild = changedChildren.get(0);
                localValue = localChild.first.setLocalId(localChild.second.getLocalId());
            } else if ((changedChildren = mc.getNotChanged()) != null && !changedChildren.isEmpty()) {
                localChild = changedChildren.get(0);
                localValue = localChild.first.setLocalId(localChild.second.getLocalId());
            }
        }
        return localValue;
    }

    @Nullable
    public final Child resolveLocalChild(ContentResolver cr, long userId, @NonNull Child orig) {
        Child result;
        if (orig.getLocalId() == -1L) {
            // Get all user's children
            final Child[] stored = UserInsertHelper.getLocalChildren(cr, userId);
            result = findMatchingChild(stored, orig);
        } else {
            result = orig;
        }
        return result;
    }

    public final void setActiveChild(@NonNull AccountInfo aInfo, @NonNull Child child) {
        AccountInfo.setActiveChild(aInfo, child);
    }

    /**
     * Adds nothing when the snapshot is null. With childId -1 the reference points at the last
     * operation already in the list, so the child insert must be queued first; otherwise the known
     * id is written directly. Each snapshot row is written with type 1.
     */
    public final void addConsentSnapshotOperation(
            @Nullable ConsentSnapshot snapshot,
            @NonNull ArrayList<ContentProviderOperation> operations,
            long childId) {
        if (snapshot != null) {
            final ContentProviderOperation.Builder op =
                    ContentProviderOperation.newInsert(WTEContract.ConsentSnapshots.CONTENT_URI);
            final ContentValues values = ConsentSnapshotCursorHelper.toContentValues(snapshot);
            values.put("type", 1);
            if (childId == -1L) {
                op.withValueBackReference("ref_id", operations.size() - 1);
            } else {
                values.put("ref_id", childId);
            }
            op.withValues(values);
            operations.add(op.build());
        }
    }

    @Nullable
    public final MemoryRecord updateHealingMode(
            @NonNull Context context,
            @NonNull ContentResolver cr,
            @NonNull AccountInfo aInfo,
            @NonNull Child c,
            boolean active)
            throws RemoteException, OperationApplicationException {
        MemoryRecord memoryRecord;
        if (c.isReportedBirth()) {
            if (active) {
                AccountInfo.removeActiveChild(aInfo);
                // Remove the active child, then select another one.
                final ActiveChildSelector childSelector =
                        new ActiveChildSelector(context, cr, aInfo.account);
                childSelector.setSelectYoungestRecordIfMissing(true);
                final boolean selected = childSelector.execute().success;
                if (!selected) {
                    Log.e(logTag, "Unable to setup active child");
                }
            }
            memoryRecord = null;
        } else {
            TrackingManager2Helper.saveMemoryRecordLeadSource(context, section, screen);
            final long createTime = System.currentTimeMillis();
            memoryRecord = new MemoryRecord()
                    .setDateCreated(createTime)
                    .setDateModified(createTime)
                    .setHealingActive(true)
                    .setLocalChildId(c.getLocalId())
                    .setServerPregnancyUid(c.getServerPregnancyUid())
                    .setServerChildUid(c.getServerUid());
            final PregnancyController pregnancyController = new PregnancyController(c.getBirthday());
            memoryRecord.setTimeOfLoss(
                    HealingUtils.getPregnancyTimeOfLoss(pregnancyController.getPregnancyWeek()));

            final Bundle result =
                    ChangeHealingModeCommand.getInstance(aInfo.account, memoryRecord, active, -1)
                            .setNotifyStateChangedEnabled(false)
                            .execute(context, null);
            if (Status.getStatus(result) == Status.SUCCESS) {
                memoryRecord = ChangeHealingModeCommand.getHealingMemoryRecord(result);
            } else {
                Log.crashlytics(logTag, "Unable to insert Healing memory record");
            }
        }
        return memoryRecord;
    }

    /**
     * Builds the stored child values and adds the modification time, sync status 1 and the owning
     * user id, for both update and insert.
     */
    public final ContentValues toChildValues(@NonNull Child update, long now, long userId) {
        final ContentValues result = StoredRecords.toContentValues(update);
        result.put("DateModified", now);
        result.put("mSyncStatusId", 1);
        result.put("mUserId", userId);
        return result;
    }

    @NonNull
    public Account getAccount() {
        return account;
    }

    @Nullable
    public Child getOriginal() {
        return original;
    }

    @NonNull
    public Child getUpdate() {
        return update;
    }

    @Nullable
    public ConsentSnapshot getConsentSnapshot() {
        return consentSnapshot;
    }
}
