/*
 * Takes the user record produced by the inherited GetUserCommand flow and stores it locally
 * through a UserSyncer. onSuccess passes the parsed result to deliverUser. deliverUser may fill a
 * missing status from the account profile, clears children, records or owner unless the matching
 * keep flag is set, and runs the sync. Only a sync whose state reports enabled counts as success;
 * that state is put in the bundle and any subscriptions are copied into the account profile.
 */
package app.community;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.AccountHelper;
import app.account.AccountProfile;
import app.account.AccountUtil;
import app.ads2.Child;
import app.ads2.MemoryRecord;
import app.ads2.Pregnancy;
import app.bridge.status.ResultStatus;
import app.consent.util.IntentActions;
import app.log.CrashLog;

import java.util.Map;

/**
 * Save user information.  When this command is successful a {@value IntentActions#EXTRA_SYNC_RESULT}
 * will be delivered in the response bundle.
 */
public final class SaveUserCommand extends GetUserCommand {

    /**
     * Each keep flag both keeps that part of the user and lets the syncer delete stale entries and
     * resolve entries of that kind; when false, the part is emptied before syncing.
     */
    public boolean keepChildren;
    public boolean keepSubscriptions;
    public boolean keepOwner;

    public SaveUserCommand(int kind, Account account, String key) {
        super(kind, account, key);
    }

    public SaveUserCommand(Parcel in) {
        super(in);
    }

    @Override
    public final void onSuccess(
            int resultCode,
            @NonNull Bundle container,
            Object result) {
        // result must be a Pregnancy or null, because any other type fails the cast.
        deliverUser((Pregnancy) result, resultCode, container);
    }

    @Override
    public final void deliverUser(
            @Nullable Pregnancy pregnancy,
            int resultCode,
            @NonNull Bundle container) {
        boolean synced = false;
        if (pregnancy != null) {
            final Context context = this.context;
            final ContentResolver resolver = context.getContentResolver();
            final Account account = this.account;
            // Stays null when the account is not on the device, becomes false once the profile is
            // checked, and becomes true only when a stored status is copied in.
            Boolean syncEnabled = null;
            if (AccountUtil.hasAccount(AccountHelper.getInstance(context), account)) {
                final AccountProfile profile = AccountUtil.createProfile(context, account);
                // Fall back to the locally stored gender when the user has none
                syncEnabled = false;
                // Only an empty status is replaced, and only a non-empty stored value switches
                // syncEnabled to true.
                if (TextUtils.isEmpty(pregnancy.status)) {
                    final String localStatus = profile.getString("Gender", null);
                    if (!TextUtils.isEmpty(localStatus)) {
                        pregnancy.status = localStatus;
                        syncEnabled = true;
                    }
                }
            }
            // Filter based on the desired entries to save
            if (!keepChildren) {
                // Replaced with empty arrays rather than null, so the syncer receives no entries
                // of that kind.
                pregnancy.children = new Child[0];
            }
            if (!keepSubscriptions) {
                pregnancy.pregnancies = new MemoryRecord[0];
            }
            if (!keepOwner) {
                pregnancy.owner = null;
            }
            final UserSyncer syncer = new UserSyncer(context, resolver);
            syncer.account = account;
            syncer.user = pregnancy;
            syncer.syncEnabled = syncEnabled;
            // The same keep flag drives both pruning and resolving, so a part left out of this
            // save is neither deleted nor matched against local data.
            syncer.deleteStaleChildren = keepChildren;
            syncer.resolveChildren = keepChildren;
            syncer.deleteStaleRecords = keepSubscriptions;
            syncer.resolveRecords = keepSubscriptions;
            syncer.deleteStaleConceives = keepOwner;
            syncer.resolveConceives = keepOwner;
            try {
                final AccountSyncState accountSyncState = syncer.sync();
                // synced mirrors the sync state's enabled flag; a sync that completes but reports
                // disabled still ends as an error.
                synced = accountSyncState.enabled;
                if (synced) {
                    container.putParcelable(IntentActions.EXTRA_SYNC_RESULT, accountSyncState);
                    // Store subscriptions
                    if (subscriptions != null) {
                        final Account profileAccount = accountSyncState.linkedAccount;
                        // Subscriptions go to the linked account's profile when one exists,
                        // otherwise to the sync state's own account.
                        final AccountProfile profile = AccountUtil.createProfile(context, profileAccount == null ? accountSyncState.account : profileAccount);
                        for (Map.Entry<String,String> entry : subscriptions.entrySet()) {
                            profile.setUserValue(entry.getKey(), entry.getValue());
                        }
                    }
                }
            } catch (RemoteException | OperationApplicationException e) {
                CrashLog.logErrorWithCause("SaveUserV2Command", "Unable to insert user information", e);
            }
        }
        // A null pregnancy also ends here as an error; either status carries the server's result
        // code.
        if (synced) {
            ResultStatus.SUCCESS.writeToBundle(resultCode, container);
        } else {
            ResultStatus.ERROR.writeToBundle(resultCode, container);
        }
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The three keep flags are appended after the superclass fields.
        super.writeToParcel(dest, flags);
        dest.writeBoolean(keepChildren);
        dest.writeBoolean(keepSubscriptions);
        dest.writeBoolean(keepOwner);
    }

    public static final Parcelable.Creator<SaveUserCommand> CREATOR = new CommandParcelCreator2(1);
}
