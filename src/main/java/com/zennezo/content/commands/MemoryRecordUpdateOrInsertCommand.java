/*
 * Queued command that saves one memory record for an account's local user. It updates the row
 * named by the record's localId, or inserts a new row when localId is -1. The write runs with two
 * global locks held and also stores lead-source tracking for accountName and accountType. On
 * success it either schedules an account sync or, when notifyChanges is false, returns the
 * AccountSyncState in the result instead. The record is returned under ENTRY_KEY.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;
import app.community.AccountSyncState;
import app.community.UserSyncer;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.ads2.MemoryRecord;
import app.bridge.status.ResultStatus;
import app.consent.util.IntentActions;
import app.log.CrashLog;
import app.sync2.MemoryRecords;
import app.sync2.ProviderUtils;
import app.tracking4.TrackingHelper;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.restorerecords.MemoryRecordCursorHelper;

import java.net.HttpURLConnection;
import java.util.Objects;

/**
 * Insert or Update Memory Record
 */
public final class MemoryRecordUpdateOrInsertCommand extends JobSchedulingCommand {
    private static final String TAG = "MemoryRecordUpdateOrInsertCommand";

    /**
     * Result key for the saved record, whose localId holds the new row id after an insert.
     */
    public static final String ENTRY_KEY = TAG + ".ENTRY";

    @NonNull
    public final Account account;
    @NonNull public final MemoryRecord memoryRecord;
    /**
     * When false, the sync state is put in the result instead of being scheduled.
     */
    public boolean notifyChanges = true;
    /**
     * Written as sync_status: 1 when true, 0 when false.
     */
    public boolean syncPending = true;

    /**
     * Left null by the public constructor unless assigned afterwards; both are passed to the
     * lead-source tracking call and carried through the Parcel.
     */
    public String accountName;
    public String accountType;

    public static final Parcelable.Creator<MemoryRecordUpdateOrInsertCommand> CREATOR =
            new Parcelable.Creator<MemoryRecordUpdateOrInsertCommand>() {
        @Override
        public MemoryRecordUpdateOrInsertCommand createFromParcel(Parcel parcel) {
            return new MemoryRecordUpdateOrInsertCommand(parcel);
        }

        @Override
        public MemoryRecordUpdateOrInsertCommand[] newArray(int size) {
            return new MemoryRecordUpdateOrInsertCommand[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MemoryRecordUpdateOrInsertCommand that = (MemoryRecordUpdateOrInsertCommand) o;
        // Compares every field, including the mutable public ones, so changing them after the
        // command is added to a hashed collection changes its hash.
        return notifyChanges == that.notifyChanges
                && syncPending == that.syncPending
                && Objects.equals(account, that.account)
                && Objects.equals(memoryRecord, that.memoryRecord)
                && Objects.equals(accountName, that.accountName)
                && Objects.equals(accountType, that.accountType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(account, memoryRecord, notifyChanges, syncPending, accountName, accountType);
    }

    @Override
    public Bundle buildResult() {
        Bundle result = new Bundle();

        final Context context = this.context;
        final Account account = this.account;

        final AccountSyncState syncState = new AccountSyncState(account);

        try {
            // Held for the whole profile read and row write; finally always releases them.
            // The sync's lock too (first, as the sync orders them): a running sync writes the
            // server's copy over the stored record.
            AccountManagerHelper.lock();
            AccountUtil.lock();

            TrackingHelper.saveMrLeadSource(context, accountName, accountType);

            final AccountProfile localUser = AccountUtil.createProfile(context, account);
            final ContentResolver cr = context.getContentResolver();
            // A result of -1 is treated as no user row: nothing is written and the result gets
            // neither entry nor status.
            final long userId = UserSyncer.queryUserId(cr, account);
            if (userId != -1L) {
                final MemoryRecord healingMode = AccountProfile.loadHealingMode(localUser);
                final MemoryRecord newRecord = this.memoryRecord;
                // True only when the profile's healing-mode record has a real id equal to the
                // record being saved. Healing id 5 and new id 5 give true; an insert where both
                // are -1 gives false because of the first check.
                boolean clearHealingMode = healingMode != null
                        && healingMode.localId != -1L
                        && healingMode.localId == newRecord.localId;
                // The record's fields plus sync_status and user_id form the row that either branch
                // writes.
                ContentValues cv = MemoryRecordCursorHelper.toContentValues(newRecord);
                cv.put("sync_status", syncPending ? 1 : 0);
                cv.put("user_id", userId);
                boolean success;
                if (newRecord.localId != -1L) {
                    Uri itemUri = Uri.withAppendedPath(MemoryRecords.CONTENT_URI,
                            String.valueOf(newRecord.localId));
                    // Counts as success when at least one row changed.
                    success = cr.update(itemUri, cv, null, null) != 0;
                } else {
                    Uri uri = cr.insert(MemoryRecords.CONTENT_URI, cv);
                    // Stays -1 when the provider returns null, so the insert counts as failed.
                    long id = -1L;
                    if (uri != null) {
                        String idStr = ProviderUtils.getIdFromUri(uri);
                        // A non-numeric id throws NumberFormatException, which is not caught here;
                        // the method exits after the finally block releases the locks.
                        id = Long.parseLong(idStr);
                    }
                    success = (id > 0L);
                    if (success) {
                        // Changes the command's own record, so the returned entry and later equals
                        // and hashCode calls see the new id.
                        newRecord.localId = id;
                    }
                }
                // Put whether or not the write succeeded.
                result.putParcelable(ENTRY_KEY, newRecord);
                if (success) {
                    syncState.enabled = true;
                    if (clearHealingMode) {
                        // The saved record is the one stored as healing mode in the profile
                        localUser.setHealingMode(newRecord, localUser.getHealingStage());
                        syncState.needsDelete = true;
                    }
                } else {
                    if (newRecord.localId !=  -1L) {
                        CrashLog.logError(TAG, "Unable to update memory record");
                    } else {
                        CrashLog.logError(TAG, "Unable to insert memory record");
                    }
                }
            } else {
                Log.e(TAG, "Unable to retrieve user local id");
            }
        } finally {
            // Released in reverse order of acquisition; this also runs when an exception
            // propagates, since there is no catch.
            AccountUtil.unlock();
            AccountManagerHelper.unlock();
        }
        // When enabled was not set, the result carries no ResultStatus at all, not even ERROR.
        if (syncState.enabled) {
            if (notifyChanges) {
                // Scheduled only after both locks are released.
                syncState.scheduleSync(context);
            } else {
                // Pass sync info
                result.putParcelable(IntentActions.ACCOUNT_SYNC_STATE, syncState);
            }
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        }

        return result;
    }

    public MemoryRecordUpdateOrInsertCommand(
            @NonNull Account account,
            @NonNull MemoryRecord checklistItem) {
        this.account = account;
        this.memoryRecord = checklistItem;
    }

    public MemoryRecordUpdateOrInsertCommand(Parcel source) {
        // requireNonNull makes a Parcel that lacks the account or the record fail with
        // NullPointerException.
        this.account = Objects.requireNonNull(
                ParcelWebUriUtils.readNullableParcelable(
                        source,
                        Account.class.getClassLoader(),
                        Account.class));
        this.memoryRecord = Objects.requireNonNull(
                ParcelWebUriUtils.readNullableParcelable(
                        source,
                        MemoryRecord.class.getClassLoader(),
                        MemoryRecord.class));
        // writeBoolean stores these as ints, so readInt with a non-zero test reads them back; the
        // order must match writeToParcel.
        this.notifyChanges = source.readInt() != 0;
        this.syncPending = source.readInt() != 0;
        this.accountName = source.readString();
        this.accountType = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, account, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, memoryRecord, flags);
        dest.writeBoolean(notifyChanges);
        dest.writeBoolean(syncPending);
        dest.writeString(accountName);
        dest.writeString(accountType);
    }
}
