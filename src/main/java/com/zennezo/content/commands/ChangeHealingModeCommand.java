/*
 * Sets or clears a user's healing-mode memory record in the local provider and in the account
 * profile, then schedules a sync or hands its state back to the caller. buildResult holds the
 * AccountUtil lock while it saves tracking data, loads the profile and looks up the local user id.
 * When the given record differs from the one the profile stores, it updates the record's row by id
 * or inserts a new one and writes the record under ENTRY_KEY. If that write succeeds, the record
 * is null, or nothing changed, the profile's healing mode is stored; for a null or inactive
 * record, children are also re-synced through UserSyncer. After unlocking, a successful state is
 * scheduled or returned with a 200 status, and a null or inactive record also triggers a
 * leave-healing-mode broadcast.
 */
package com.zennezo.content.commands;

import app.community.AccountSyncState;
import app.community.JobSchedulingCommand;
import app.community.UserSyncer;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.ads2.Child;
import app.ads2.MemoryRecord;
import app.bridge.status.ResultStatus;
import app.consent.util.IntentActions;
import app.log.CrashLog;
import app.sync2.MemoryRecords;
import app.sync2.ProviderUtils;
import app.tracking4.TrackingHelper;

import com.zennezo.net.commands.StoredRecords;
import com.zennezo.tracking.TrackingBroadcastReceiver;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.restorerecords.MemoryRecordCursorHelper;

import java.util.Objects;

public final class ChangeHealingModeCommand extends JobSchedulingCommand {

    public static final Parcelable.Creator<ChangeHealingModeCommand> CREATOR =
            new androidx.fragment.app.d_2(10);
    public static final String ENTRY_KEY = "ChangeHealingModeCommand".concat(".ENTRY");

    public final Account account;
    public final MemoryRecord memoryRecord;
    public final boolean enable;
    public final int mode;

    /**
     * Both values are parcelled, saved through TrackingHelper at the start of buildResult and sent
     * as the leave broadcast's source and campaign extras; either may be null.
     */
    public String trackingSource;
    public String trackingCampaign;

    /**
     * When true, buildResult schedules the sync itself; when false, the AccountSyncState is put
     * into the result instead.
     */
    public boolean notifyResult = true;
    /**
     * Written as the row's sync_status, 1 when true and 0 when false.
     */
    public boolean syncEnabled = true;

    public ChangeHealingModeCommand(
            Account account, MemoryRecord memoryRecord, boolean enable, int mode
    ) {
        super();
        this.account = account;
        this.memoryRecord = memoryRecord;
        this.enable = enable;
        this.mode = mode;
    }

    /**
     * The command for a memory record as the user commands keep it
     * (com.zennezo.content.model.MemoryRecord, handed over in its stored form).
     */
    public static ChangeHealingModeCommand getInstance(
            Account account, com.zennezo.content.model.MemoryRecord memoryRecord, boolean enable, int mode) {
        return new ChangeHealingModeCommand(account, StoredRecords.toStored(memoryRecord), enable, mode);
    }

    /**
     * The written healing record of a result (ENTRY_KEY) as the user commands keep it; null when
     * none was written.
     */
    public static com.zennezo.content.model.MemoryRecord getHealingMemoryRecord(Bundle result) {
        return StoredRecords.fromStored((MemoryRecord) result.getParcelable(ENTRY_KEY));
    }

    /**
     * Whether the result is announced when the command has run (notifyResult).
     */
    public ChangeHealingModeCommand setNotifyStateChangedEnabled(boolean enabled) {
        notifyResult = enabled;
        return this;
    }

    /**
     * Whether the written record is marked for the next sync (its sync_status, syncEnabled).
     */
    public ChangeHealingModeCommand setMarkDirty(boolean markDirty) {
        syncEnabled = markDirty;
        return this;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them (account, record, three flags, two
     * tracking strings, mode), so changing one method means changing the other.
     */
    public ChangeHealingModeCommand(Parcel parcel) {
        super();
        account = ParcelWebUriUtils.readNullableParcelable(
                parcel, Account.class.getClassLoader(), Account.class
        );
        memoryRecord = ParcelWebUriUtils.readNullableParcelable(
                parcel, MemoryRecord.class.getClassLoader(), MemoryRecord.class
        );
        enable = parcel.readInt() != 0;
        notifyResult = parcel.readInt() != 0;
        syncEnabled = parcel.readInt() != 0;
        trackingSource = parcel.readString();
        trackingCampaign = parcel.readString();
        mode = parcel.readInt();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(parcel, account, flags);
        ParcelWebUriUtils.writeNullableParcelable(parcel, memoryRecord, flags);
        parcel.writeBoolean(enable);
        parcel.writeBoolean(notifyResult);
        parcel.writeBoolean(syncEnabled);
        parcel.writeString(trackingSource);
        parcel.writeString(trackingCampaign);
        parcel.writeInt(mode);
    }

    /**
     * Compares all eight fields, tracking strings included, so two commands that differ only in
     * campaign are not equal; hashCode hashes the same set and must stay in step with this.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChangeHealingModeCommand that = (ChangeHealingModeCommand) o;
        return enable == that.enable
                && notifyResult == that.notifyResult
                && syncEnabled == that.syncEnabled
                && mode == that.mode
                && Objects.equals(account, that.account)
                && Objects.equals(memoryRecord, that.memoryRecord)
                && Objects.equals(trackingSource, that.trackingSource)
                && Objects.equals(trackingCampaign, that.trackingCampaign);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(account, memoryRecord, enable, notifyResult, syncEnabled,
                trackingSource, trackingCampaign, mode);
    }

    @Override
    public final Bundle buildResult() {
        Context context = this.context;

        Account account = this.account;
        MemoryRecord healingRecord = this.memoryRecord;
        final boolean enable = this.enable;
        // Collects the refresh, update, delete and enabled flags for the run; enabled alone
        // decides whether a sync, a status and the broadcast follow.
        final AccountSyncState syncState = new AccountSyncState(account);

        Bundle result = new Bundle();

        try {
            // The lock spans the profile and provider writes; the finally block releases it even
            // when a step throws.
            AccountUtil.lock();
            // Save tracking info
            TrackingHelper.saveMrLeadSource(context, trackingSource, trackingCampaign);

            // GET PROFILE
            AccountProfile accountProfile = AccountUtil.createProfile(context, account);

            // Enabling marks the state for refresh and update and resets the child profile before
            // the user lookup, so this happens even when no local user is found.
            if (enable) {
                syncState.needsRefresh = true;
                syncState.needsUpdate = true;
                accountProfile.resetChildProfile();
            }

            ContentResolver cr = context.getContentResolver();

            // RECORDS
            long userLocalId = UserSyncer.queryUserId(cr, account);

            // Only a positive local id goes further; otherwise enabled stays false and the result
            // gets no sync state and no status.
            if (userLocalId > 0) {
                // Check it is necessary to update
                final boolean isChanged =
                        !Objects.equals(healingRecord, AccountProfile.loadHealingMode(accountProfile));
                boolean isExisting = false;

                if (isChanged) {
                    if (healingRecord != null) {
                        ContentValues cv = MemoryRecordCursorHelper.toContentValues(healingRecord);
                        cv.put("sync_status", Integer.valueOf(syncEnabled ? 1 : 0));
                        cv.put("user_id", Long.valueOf(userLocalId));
                        final long mrId = healingRecord.localId;

                        // A positive localId means the row already exists and is updated through
                        // its id URI; zero or negative means a new row is inserted.
                        isExisting = mrId > 0;

                        int rowCount = 0;
                        if (isExisting) {
                            // UPDATE
                            Uri uri = Uri.withAppendedPath(
                                    MemoryRecords.CONTENT_URI, String.valueOf(mrId)
                            );
                            rowCount = cr.update(uri, cv, null, null);
                        } else {
                            // INSERT
                            Uri uri = cr.insert(MemoryRecords.CONTENT_URI, cv);
                            final long rowId =
                                    uri != null ? Long.parseLong(ProviderUtils.getIdFromUri(uri)) : -1L;
                            // The inserted row's id is stored back into the record, so the record
                            // written under ENTRY_KEY carries it.
                            if (rowId > 0) {
                                healingRecord.localId = rowId;
                                ++rowCount;
                            }
                        }
                        // A failed write leaves enabled false and is only logged, yet the record
                        // is still put into the result just below.
                        if (rowCount > 0) {
                            syncState.enabled = true;
                        } else {
                            CrashLog.logError(
                                    LOG_TAG, "Unable to " + (isExisting ? "update" : "insert") + " " +
                                            "Healing memory record"
                            );
                        }
                        result.putParcelable(ENTRY_KEY, healingRecord);
                    } else {
                        // A null record that differs from the stored one means healing mode is
                        // being cleared, so no row is written.
                        syncState.enabled = true;
                    }
                } else {
                    // No changes
                    syncState.enabled = true;
                }

                // Clears both user values before storing the record and mode in the profile, and
                // asks the sync state for deletion.
                if (syncState.enabled) {
                    accountProfile.setUserValue("hm_healing_enabled", null);
                    accountProfile.setUserValue("hm_intro_shown", null);
                    // Save healing mode
                    accountProfile.setHealingMode(healingRecord, mode);
                    syncState.needsDelete = true;

                    // A null or inactive record runs a children-only sync: record and conceive
                    // resolving and stale deletion are turned off, and local data wins when there
                    // is no active child or it is not live.
                    final boolean isFallback =
                            healingRecord == null || !healingRecord.healingActive;
                    if (isFallback) {
                        UserSyncer syncer = new UserSyncer(context, cr);
                        syncer.account = account;
                        syncer.resolveRecords = false;
                        syncer.deleteStaleRecords = false;
                        syncer.resolveConceives = false;
                        syncer.deleteStaleConceives = false;
                        Child activeChild = AccountProfile.loadChild(accountProfile);
                        syncer.preferLocal = activeChild == null || !activeChild.isLive;
                        try {
                            Account syncAccount = syncer.account;
                            AccountSyncState childSyncState = new AccountSyncState(syncAccount);
                            syncer.syncChildren(syncAccount, (Child[]) UserSyncer.loadSyncState(
                                    syncer.context, syncer.resolver, syncAccount,
                                    false, false, false, false).secondary, childSyncState);
                            childSyncState.enabled = true;
                            // The child sync state is merged into the main one; a RemoteException
                            // or OperationApplicationException is only logged and leaves the main
                            // state enabled.
                            syncState.merge(childSyncState);
                        } catch (RemoteException | OperationApplicationException e) {
                            Log.e(LOG_TAG, "Unable to setup active child", e);
                        }
                    } else if (!isExisting) {
                        accountProfile.setFallbackMode(1);
                    }
                }
            } else {
                Log.e(LOG_TAG, "Unable to retrieve user local id");
            }
        } finally {
            AccountUtil.unlock();
        }
        // Checked after the lock is released, so scheduling and the broadcast run outside it.
        if (syncState.enabled) {
            if (notifyResult) {
                syncState.scheduleSync(context);
            } else {
                result.putParcelable(IntentActions.EXTRA_SYNC_STATE, syncState);
            }

            ResultStatus.SUCCESS.writeToBundle(200, result);

            // The same null-or-inactive test as isFallback, so the broadcast goes out only when
            // healing mode ends up off.
            if (healingRecord == null || !healingRecord.healingActive) {
                Bundle trackingExtras = new Bundle(2);
                trackingExtras.putString(IntentActions.EXTRA_SOURCE, trackingSource);
                trackingExtras.putString(IntentActions.EXTRA_CAMPAIGN, trackingCampaign);
                TrackingBroadcastReceiver.sendBroadcastWithExtras(
                        context,
                        "com.zennezo.action.LEAVE_HEALING_MODE",
                        trackingExtras
                );
            }
        }

        return result;
    }

    private static final String LOG_TAG = "ChangeHealingModeCommand";

}
