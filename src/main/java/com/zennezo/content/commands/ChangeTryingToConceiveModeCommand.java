/*
 * Applies a trying-to-conceive entry for one account in buildResult. Under two locks it stores
 * optional lead-source preferences and writes the entry to the provider in one batch, together
 * with an optional consent snapshot that refers to it. It then updates the account profile and,
 * for an inactive or null entry, re-syncs the user's children. Whether the write worked decides
 * enabled on an AccountSyncState, and only then does the command schedule or return that state,
 * request a provider sync and write a success status. The Parcel constructor and writeToParcel
 * must keep the same field order.
 */
package com.zennezo.content.commands;

import app.community.UserSyncer;
import app.community.AccountSyncState;
import app.community.JobSchedulingCommand;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshotCursorHelper;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.restorerecords.TryingToConceiveCursorHelper;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.consent.util.IntentActions;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import app.log.CrashLog;
import app.ads2.Child;
import app.ads2.ConceptionAttempt;
import app.preferences.PreferencesAccess;
import app.sync2.ConsentSnapshots;
import app.sync2.ProviderUtils;
import app.sync2.TryingToConceive;
import app.bridge.status.ResultStatus;
import app.sync.SyncSettings;
import app.tracking4.TrackingHelper;
import app.util2.AppUtils;
import app.util.AbstractEncoder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Objects;

public final class ChangeTryingToConceiveModeCommand extends JobSchedulingCommand {
    /**
     * Result extra key under which buildResult returns the entry it wrote; the entry is added only
     * when one was given and it differed from the stored one.
     */
    public static final String TRYING_TO_CONCEIVE_ENTRY_EXTRA = "ChangeTryingToConceiveModeCommand".concat(".ENTRY");

    /**
     * Base URI for every entry update and insert, and for the lookup query; row URIs are built by
     * appending a local id to it.
     */
    public static final Uri TRYING_TO_CONCEIVE_URI = AppUtils.appendCissParam(TryingToConceive.CONTENT_URI);

    public static final Parcelable.Creator<ChangeTryingToConceiveModeCommand> CREATOR = new androidx.fragment.app.b_2(11);

    public final Account account;
    public final ConceptionAttempt conceptionAttempt;
    /**
     * Only the Account/ConceptionAttempt constructor sets this, always to true; when true,
     * buildResult sets needsRefresh and needsUpdate on the sync state and resets the profile's
     * child profile.
     */
    public final boolean activate;
    /**
     * When true, buildResult schedules the sync state itself; when false it puts the state into
     * the result under SYNC_STATE_EXTRA for the caller to handle.
     */
    public boolean notifyOnSuccess = true;
    /**
     * Stored as 1 or 0 in the sync_status column of the written entry row.
     */
    public boolean syncStatus = true;

    /* Data for leads tracking. */
    public String leadSourceSs;
    public String leadSourceTtc;

    /**
     * When non-null and an entry is given, buildResult inserts it as a consent snapshot row of
     * type 2 whose ref_id points at the entry's row.
     */
    @Nullable
    public ConsentSnapshot consentSnapshot;

    /**
     * Always a request to activate; notifyOnSuccess and syncStatus keep their default true, and
     * consentSnapshot stays null.
     */
    public ChangeTryingToConceiveModeCommand(@NonNull Account account, @NonNull ConceptionAttempt conceptionAttempt) {
        this.account = account;
        this.conceptionAttempt = conceptionAttempt;
        this.activate = true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the three booleans arrive as
     * ints, so any nonzero value reads as true.
     */
    public ChangeTryingToConceiveModeCommand(Parcel in) {
        this.account = ParcelWebUriUtils.readNullableParcelable(in, Account.class.getClassLoader(), Account.class);
        this.conceptionAttempt = ParcelWebUriUtils.readNullableParcelable(in, ConceptionAttempt.class.getClassLoader(), ConceptionAttempt.class);
        this.consentSnapshot = ParcelWebUriUtils.readNullableParcelable(in, ConsentSnapshot.class.getClassLoader(), ConsentSnapshot.class);
        this.activate = in.readInt() != 0;
        this.notifyOnSuccess = in.readInt() != 0;
        this.syncStatus = in.readInt() != 0;
        this.leadSourceSs = in.readString();
        this.leadSourceTtc = in.readString();
    }

    /**
     * Compares all eight data fields; the inherited context plays no part in equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChangeTryingToConceiveModeCommand that = (ChangeTryingToConceiveModeCommand) o;
        return this.activate == that.activate
                && this.notifyOnSuccess == that.notifyOnSuccess
                && this.syncStatus == that.syncStatus
                && Objects.equals(this.account, that.account)
                && Objects.equals(this.conceptionAttempt, that.conceptionAttempt)
                && Objects.equals(this.consentSnapshot, that.consentSnapshot)
                && Objects.equals(this.leadSourceSs, that.leadSourceSs)
                && Objects.equals(this.leadSourceTtc, that.leadSourceTtc);
    }

    /**
     * Hashes the same eight fields that equals compares, so equal commands share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.account,
                this.conceptionAttempt,
                this.consentSnapshot,
                this.activate,
                this.notifyOnSuccess,
                this.syncStatus,
                this.leadSourceSs,
                this.leadSourceTtc);
    }

    /**
     * Returns an empty bundle when the user has no local id; otherwise the bundle carries the
     * written entry when there was one, and a success status with HTTP 200 only when the sync
     * state ended up enabled.
     */
    @Override
    public final Bundle buildResult() {
        Bundle result = new Bundle();
        Context context = this.context;
        final Account account = this.account;
        AccountSyncState syncState = new AccountSyncState(account);
        // Whether a full sync or a plain sync of the provider is requested afterwards.
        boolean needsUpdate = false;
        boolean needsRefresh = false;
        try {
            // The sync's lock too (first, as the sync orders them): a running sync's closing user
            // read overwrites an entry it did not send.
            AccountManagerHelper.lock();
            AccountUtil.lock();
            String leadSourceSs = this.leadSourceSs;
            String leadSourceTtc = this.leadSourceTtc;
            String trackingTag = TrackingHelper.TAG;
            // Both keys are written whenever at least one lead source is non-empty; when both are
            // empty the preferences are left untouched.
            if (!TextUtils.isEmpty(leadSourceSs) || !TextUtils.isEmpty(leadSourceTtc)) {
                PreferencesAccess.getPreferences(context.getApplicationContext()).edit()
                        .putString("lead_source_ttc_ss", leadSourceSs)
                        .putString("lead_source_ttc_t", leadSourceTtc)
                        .apply();
            }

            AccountProfile accountProfile = AccountUtil.createProfile(context, account);
            // Whether we need to update child profile.
            if (this.activate) {
                syncState.needsRefresh = true;
                syncState.needsUpdate = true;
                accountProfile.resetChildProfile();
            }
            ContentResolver cr = context.getContentResolver();
            final long userId = UserSyncer.queryUserId(cr, account);
            // A user id of zero or less means the account has no local user row; nothing is
            // written and the result carries no status.
            if (userId <= 0L) {
                int crashCode = CrashLog.NONE;
                String crashRecord = "Unable to retrieve user local id";
                Log.e("ChangeTryingToConceiveModeCommand", crashRecord);
                return result;
            }
            // Sized for at most two operations: the entry write and the optional consent snapshot
            // insert.
            ArrayList<ContentProviderOperation> batch = new ArrayList<>(2);

            ConceptionAttempt currentEntry = AccountProfile.loadTryingToConceive(accountProfile);
            ConceptionAttempt conceptionAttempt = this.conceptionAttempt;
            // An entry equal to the stored one, including both null, needs no write; enabled is
            // set so the sync state is still scheduled or returned and success reported, but no
            // provider sync is requested.
            if (Objects.equals(conceptionAttempt, currentEntry)) {
                syncState.enabled = true;
            } else {
                boolean isReplaceOperation;
                if (conceptionAttempt != null) {
                    // A positive local id means the row already exists and is updated by that id;
                    // otherwise the user's existing row, if any, is looked up by user_id.
                    isReplaceOperation = (conceptionAttempt.localId > 0);
                    final ContentValues values = TryingToConceiveCursorHelper.toContentValues(conceptionAttempt);
                    values.put("sync_status", this.syncStatus ? 1 : 0);
                    values.put("user_id", userId);

                    final Uri tryingToConceiveBaseUri = TRYING_TO_CONCEIVE_URI;
                    if (isReplaceOperation) {
                        Uri target = Uri.withAppendedPath(tryingToConceiveBaseUri, String.valueOf(conceptionAttempt.localId));
                        ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(target)
                                        .withValues(values);
                        batch.add(b.build());
                    } else {
                        long localId = -1L;
                        Uri queryUri = AppUtils.appendLmParam(tryingToConceiveBaseUri);
                        Cursor cursor = AbstractEncoder.contentResolverQuery(cr,
                                queryUri,
                                new String[]{BaseColumns._ID},
                                "user_id=?",
                                new String[]{String.valueOf(userId)},
                                null,
                                null);
                        if (cursor != null) {
                            try {
                                // Only the first matching row is used; with none, localId stays -1
                                // and the entry is inserted.
                                if (cursor.moveToFirst()) {
                                    localId = cursor.getLong(0);
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                        if (localId != -1L) {
                            // Adopting the found id makes the batch update that row and lets the
                            // snapshot below refer to it directly.
                            conceptionAttempt.localId = localId;
                            Uri target = Uri.withAppendedPath(tryingToConceiveBaseUri, String.valueOf(localId));
                            ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(target)
                                            .withValues(values);
                            batch.add(b.build());
                        } else {
                            ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(tryingToConceiveBaseUri)
                                            .withValues(values);
                            batch.add(b.build());
                        }
                    }

                    ConsentSnapshot consentSnapshot = this.consentSnapshot;
                    if (consentSnapshot != null) {
                        // Still -1 only on the insert path, where the row id is not known until
                        // the batch runs.
                        long refId = conceptionAttempt.localId;
                        final Uri uri = ConsentSnapshots.CONTENT_URI;
                        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
                        final ContentValues cv = ConsentSnapshotCursorHelper.toContentValues(consentSnapshot);
                        cv.put("type", 2);
                        // Example: the entry write is the only operation so far, so batch.size() -
                        // 1 is 0 and ref_id is filled from the first operation's result.
                        if (refId == -1L) {
                            // Refer to the row written by the previous operation of the batch.
                            builder.withValueBackReference("ref_id", batch.size() - 1);
                        } else {
                            cv.put("ref_id", refId);
                        }
                        builder.withValues(cv);
                        batch.add(builder.build());
                    }

                    result.putParcelable(TRYING_TO_CONCEIVE_ENTRY_EXTRA, conceptionAttempt);
                } else {
                    // A null entry writes nothing; enabled is set so the profile receives the null
                    // entry below and the children re-sync runs.
                    isReplaceOperation = false;
                    syncState.enabled = true;
                }

                // The batch is non-empty only when an entry was given, so conceptionAttempt is
                // non-null inside this block.
                if (!batch.isEmpty()) {
                    try {
                        ContentProviderResult[] results = cr.applyBatch("com.zennezo.provider", batch);
                        // After an insert, the entry takes its new id from the URI returned for
                        // operation 0, the entry write.
                        if (conceptionAttempt.localId == -1L) {
                            Uri conceptionUri = results[0].uri;
                            conceptionAttempt.localId = Long.parseLong(ProviderUtils.getIdFromUri(conceptionUri));
                        }
                        syncState.enabled = true;
                    } catch (Exception e) {
                        String crashRecord = "Unable complete Trying To Conceive operation";
                        String crashSource = "ChangeTryingToConceiveModeCommand";
                        CrashLog.logErrorWithCause(crashSource, crashRecord, e);
                    }
                }

                if (syncState.enabled) {
                    accountProfile.setTryingToConceive(conceptionAttempt);
                    syncState.flaggedTwo = true;
                    // An active entry always asks for a plain provider sync; one that came without
                    // a positive local id, whether inserted or matched by user_id, also resets
                    // fallback mode to 0 and asks for the full sync.
                    if (conceptionAttempt != null && conceptionAttempt.active) {
                        needsRefresh = true;
                        if (!isReplaceOperation) {
                            accountProfile.setFallbackMode(0);
                            needsUpdate = true;
                        }
                    } else {
                        // An inactive or null entry re-syncs the user's children with record and
                        // conceive resolution and stale deletion turned off; local data is
                        // preferred when there is no child or the child is not live.
                        UserSyncer syncer = new UserSyncer(context, cr);
                        syncer.account = account;
                        syncer.resolveRecords = false;
                        syncer.deleteStaleRecords = false;
                        syncer.resolveConceives = false;
                        syncer.deleteStaleConceives = false;
                        Child child = AccountProfile.loadChild(accountProfile);
                        syncer.preferLocal = child == null || !child.isLive;
                        try {
                            Account syncAccount = syncer.account;
                            AccountSyncState info = new AccountSyncState(syncAccount);
                            syncer.syncChildren(syncAccount,
                                    (Child[]) UserSyncer.loadSyncState(syncer.context, syncer.resolver,
                                            syncAccount, false, false, false, false).secondary,
                                    info);
                            // The children pass's state is marked enabled and merged into the
                            // command's state; a failure is only logged, and both syncs are
                            // requested either way.
                            info.enabled = true;
                            syncState.merge(info);
                        } catch (RemoteException | OperationApplicationException e) {
                            int crashCode = CrashLog.NONE;
                            String crashRecord = "Unable to setup active child";
                            String crashSource = "ChangeTryingToConceiveModeCommand";
                            Log.e(crashSource, crashRecord, e);
                        }
                        needsRefresh = true;
                        needsUpdate = true;
                    }
                } else {
                    needsRefresh = true;
                }
            }
        } finally {
            // Released in the reverse order of acquisition, also on the early return or an
            // exception.
            AccountUtil.unlock();
            AccountManagerHelper.unlock();
        }

        // Reached as enabled only for an equal entry, a null entry or a successful batch.
        if (syncState.enabled) {
            if (this.notifyOnSuccess) {
                syncState.scheduleSync(context);
            } else {
                result.putParcelable(IntentActions.SYNC_STATE_EXTRA, syncState);
            }
            // needsUpdate takes precedence and goes through SyncSettings with empty extras;
            // otherwise needsRefresh asks ContentResolver directly with no extras.
            if (needsUpdate) {
                Bundle extras = new Bundle(2);
                SyncSettings.requestSync("com.zennezo.provider", account, extras);
            } else if (needsRefresh) {
                ContentResolver.requestSync(account, "com.zennezo.provider", Bundle.EMPTY);
            }
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        }
        return result;
    }

    /**
     * Must write in the same order the Parcel constructor reads; writeBoolean writes each flag as
     * an int, which matches the readInt calls there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, this.account, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.conceptionAttempt, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.consentSnapshot, flags);
        dest.writeBoolean(this.activate);
        dest.writeBoolean(this.notifyOnSuccess);
        dest.writeBoolean(this.syncStatus);
        dest.writeString(this.leadSourceSs);
        dest.writeString(this.leadSourceTtc);
    }
}
