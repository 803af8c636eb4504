/*
 * Registers a user as a device account of type com.zennezo and writes the user's data through
 * UserInsertHelper while AccountManagerHelper's lock is held. run can record the account as the
 * last account. It adds the account with the user's values as string extras, removes a different
 * previous last account, then runs the insert helper with this command's cleanup and setup flags.
 * On success it copies profile extras and a test-user flag into the account's info. After
 * unlocking it enables sync for a newly added account and returns a bundle with the account and
 * either the change status or a direct notification.
 */
package com.zennezo.content.commands;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.content.model.User;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.UserInsertHelper;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.UserCursorHelper;
import com.qualalia.view.R;

import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class InsertUserCommand extends ServiceCommand {
    public static final String TAG = "InsertUserCommand";

    public final User user;
    @Nullable
    public String leadSource;
    @Nullable
    public String leadSourceDetail;
    /**
     * Tri-state passed straight to setUserDirty, where null means unset; for that reason it is
     * parcelled as -1, 0 or 1 rather than as a boolean.
     */
    @Nullable
    public Boolean dirtyState;
    /**
     * The six cleanup and setup flags default to true and are passed to UserInsertHelper
     * unchanged.
     */
    public boolean childrenCleanupAllowed = true;
    public boolean setupActiveChildEnabled = true;
    public boolean memoryRecordsCleanupAllowed = true;
    public boolean setupActiveMemoryRecordsEnabled = true;
    public boolean tryingToConceiveCleanupAllowed = true;
    public boolean setupActiveTryingToConceiveEnabled = true;
    /**
     * When true, run stores this account as the last account and removes a different previous one.
     */
    public final boolean lastAccountUpdate;
    /**
     * When true, run broadcasts the change through status.notifyChanges; when false, the status is
     * returned in the bundle instead.
     */
    public boolean notifyAccountStateChange;
    /**
     * String values only; after a successful insert, each entry is written to the account's
     * AccountInfo.
     */
    @Nullable
    public Bundle profileExtras;
    @Nullable
    public ConsentSnapshot consentSnapshot;

    /**
     * Leaves dirtyState null and every cleanup and setup flag true.
     */
    public InsertUserCommand(@NonNull User user, boolean lastAccountUpdate) {
        this.user = user;
        this.lastAccountUpdate = lastAccountUpdate;
    }

    /**
     * removeLocalData true gives dirty false and allows children and memory-record cleanup; false
     * gives dirty true and disallows both. Trying-to-conceive cleanup and the setup flags keep
     * their defaults.
     */
    public InsertUserCommand(@NonNull User user, boolean removeLocalData, boolean lastAccountUpdate) {
        this.user = user;
        this.lastAccountUpdate = lastAccountUpdate;
        //region Local data cleanup
        setDirtyState(!removeLocalData);
        setChildrenCleanupAllowed(removeLocalData);
        setMemoryRecordsCleanupAllowed(removeLocalData);
        //endregion
    }

    /**
     * Every value is stored in its toString() form, e.g. Integer 5 becomes "5". Null values are
     * left out: the account manager reads a missing key as null.
     */
    @NonNull
    public static Bundle toBundle(@NonNull final ContentValues values) {
        Bundle bundle = new Bundle(values.size());
        for (Map.Entry<String, Object> e : values.valueSet()) {
            Object o = e.getValue();
            if (o != null) {
                bundle.putString(e.getKey(), o.toString());
            }
        }
        return bundle;
    }

    /**
     * Compares every field except consentSnapshot, as hashCode does, so commands that differ only
     * in consent snapshot are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        InsertUserCommand that = (InsertUserCommand) o;
        return this.lastAccountUpdate == that.lastAccountUpdate && this.notifyAccountStateChange == that.notifyAccountStateChange &&
                this.setupActiveChildEnabled == that.setupActiveChildEnabled &&
                this.childrenCleanupAllowed == that.childrenCleanupAllowed &&
                this.memoryRecordsCleanupAllowed == that.memoryRecordsCleanupAllowed &&
                this.setupActiveMemoryRecordsEnabled == that.setupActiveMemoryRecordsEnabled &&
                this.tryingToConceiveCleanupAllowed == that.tryingToConceiveCleanupAllowed &&
                this.setupActiveTryingToConceiveEnabled == that.setupActiveTryingToConceiveEnabled &&
                ObjectsCompat.equals(this.user, that.user) &&
                ObjectsCompat.equals(this.leadSource, that.leadSource) &&
                ObjectsCompat.equals(this.leadSourceDetail, that.leadSourceDetail) &&
                ObjectsCompat.equals(this.profileExtras, that.profileExtras) &&
                ObjectsCompat.equals(this.dirtyState, that.dirtyState);
    }

    @NonNull
    @Override
    public Bundle run() {
        Context context = getContext().getApplicationContext();
        final String email = user.getEmail();
        // The account name is the user's email, so the same email always maps to the same account.
        final Account account = new Account(email, "com.zennezo");

        AccountManagerHelper helper = AccountManagerHelper.getInstance(context);
        final AccountManager am = AccountManagerHelper.getAccountManager(context);
        final ContentResolver cr = context.getContentResolver();

        // These are read after the finally block, so they live outside the try; status stays null
        // if the insert throws.
        boolean accountRegistered = false;
        boolean isSuccessful = false;
        UserInsertHelper.Status status = null;

        try {
            // Held across the last-account bookkeeping, account creation and the database insert;
            // the finally block releases it even when something throws.
            AccountManagerHelper.lock();

            Account lastAccount = null;

            // Example: previous last account A and new account B means A is removed after B is
            // added; no previous account, or A equal to B, leaves lastAccount null so nothing is
            // removed. The new account is recorded as last before it is added.
            if (lastAccountUpdate) {
                lastAccount = helper.getLastAccount();
                boolean addWteAccountListener = lastAccount != null && !account.equals(lastAccount);
                helper.setLastAccount(account);
                if (!addWteAccountListener) {
                    lastAccount = null;
                }
            }

            final ContentValues key = UserCursorHelper.toContentValues(user);
            {
                // Returns true only when the account is newly added; for an existing account it
                // returns false, and sync is then not enabled below.
                accountRegistered = am.addAccountExplicitly(account, null, toBundle(key));
            }
            // The old account is removed only once the new one has been added.
            if (lastAccount != null) {
                helper.remove(lastAccount);
            }
            {
                final UserInsertHelper insert = new UserInsertHelper(context, cr).setAccount(account)
                        .setUser(user)
                        .setUserDirty(this.dirtyState)
                        .setChildrenCleanupAllowed(this.childrenCleanupAllowed)
                        .setSetupActiveChildEnabled(this.setupActiveChildEnabled)
                        .setMemoryRecordsCleanupAllowed(this.memoryRecordsCleanupAllowed)
                        .setSetupActiveMemoryRecordsEnabled(this.setupActiveMemoryRecordsEnabled)
                        .setTryingToConceiveCleanupAllowed(this.tryingToConceiveCleanupAllowed)
                        .setSetupActiveTryingToConceiveEnabled(this.setupActiveTryingToConceiveEnabled)
                        .setLeadSource(this.leadSource, this.leadSourceDetail)
                        .setConsentSnapshot(consentSnapshot);
                // Only RemoteException and OperationApplicationException are logged and swallowed,
                // which leaves isSuccessful false and status possibly null; other exceptions
                // propagate after the lock is released.
                try {
                    status = insert.execute();
                    isSuccessful = status.success;
                } catch (RemoteException|OperationApplicationException e) {
                    Log.crashlytics(TAG, "Unable to insert user information", e);
                }
            }
            // status is non-null here because isSuccessful is set only from it.
            if (isSuccessful) {
                // Profile data goes to status.newAccount when the helper set one, otherwise to
                // status.originalAccount.
                Account acc = status.newAccount != null ? status.newAccount : status.originalAccount;
                final AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context, acc);
                if (this.profileExtras != null) {
                    Set<String> es = this.profileExtras.keySet();
                    for (String e : es) {
                        accountInfo.setString(e, this.profileExtras.getString(e));
                    }
                }
                String testBbId = context.getString(R.string.user_test_ads).toLowerCase(Locale.US);
                String bbId = email.toLowerCase(Locale.US);
                accountInfo.setTestUser(bbId.contains(testBbId));
            }
        } finally {
            AccountManagerHelper.unlock();
        }
        // Runs after unlocking, and only for a newly added account.
        if (accountRegistered) {
            SyncUtils.setSyncEnabled(account, true);
        }

        Bundle bundle = new Bundle();
        if (isSuccessful) {
            // With notification on, the status is broadcast and left out of the bundle, so
            // getStatus on this result returns null.
            if (this.notifyAccountStateChange) {
                status.notifyChanges(context);
            } else {
                bundle.putParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS, status);
            }
            // The returned account is the one built from the email, not status.newAccount.
            bundle.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            Status.SUCCESS.setStatus(bundle, HttpURLConnection.HTTP_OK);
        } else {
            // Any failure, including a helper status with success false, reports 500.
            Status.ERROR.setStatus(bundle, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }

        return bundle;
    }

    /**
     * These setters return this for chaining; setConsentSnapshot and setProfileExtras return
     * nothing.
     */
    public InsertUserCommand setLeadSource(@Nullable String leadSource, @Nullable String leadSourceDetail) {
        this.leadSource = leadSource;
        this.leadSourceDetail = leadSourceDetail;
        return this;
    }

    public final InsertUserCommand setDirtyState(@Nullable Boolean dirtyState) {
        this.dirtyState = dirtyState;
        return this;
    }

    public final InsertUserCommand setChildrenCleanupAllowed(boolean v) {
        childrenCleanupAllowed = v;
        return this;
    }

    public final InsertUserCommand setSetupActiveChildEnabled(boolean v) {
        setupActiveChildEnabled = v;
        return this;
    }

    public final InsertUserCommand setNotifyAccountStateChange(boolean v) {
        notifyAccountStateChange = v;
        return this;
    }

    public InsertUserCommand setMemoryRecordsCleanupAllowed(boolean memoryRecordsCleanupAllowed) {
        this.memoryRecordsCleanupAllowed = memoryRecordsCleanupAllowed;
        return this;
    }

    public InsertUserCommand setTryingToConceiveCleanupAllowed(boolean tryingToConceiveCleanupAllowed) {
        this.tryingToConceiveCleanupAllowed = tryingToConceiveCleanupAllowed;
        return this;
    }

    public InsertUserCommand setSetupActiveTryingToConceiveEnabled(boolean setupActiveTryingToConceiveEnabled) {
        this.setupActiveTryingToConceiveEnabled = setupActiveTryingToConceiveEnabled;
        return this;
    }

    public InsertUserCommand setSetupActiveMemoryRecordsEnabled(boolean setupActiveMemoryRecordsEnabled) {
        this.setupActiveMemoryRecordsEnabled = setupActiveMemoryRecordsEnabled;
        return this;
    }

    public void setConsentSnapshot(@Nullable ConsentSnapshot consentSnapshot) {
        this.consentSnapshot = consentSnapshot;
    }

    /**
     * Copies the map into a new Bundle, so later changes to the map are not seen; passing null
     * clears the extras.
     */
    public void setProfileExtras(@Nullable Map<String, String> map) {
        if (map != null) {
            profileExtras = new Bundle(map.size());
            for (Map.Entry<String, String> e : map.entrySet()) {
                profileExtras.putString(e.getKey(), e.getValue());
            }
        } else {
            profileExtras = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        // Encodes null as -1, true as 1 and false as 0. The Parcel constructor reads the fields in
        // this same order, so a new field must go at the same position in both.
        dest.writeInt(this.dirtyState == null ? -1 : this.dirtyState ? 1 : 0);
        ParcelCompat.writeBoolean(dest, this.childrenCleanupAllowed);
        ParcelCompat.writeBoolean(dest, this.lastAccountUpdate);
        ParcelCompat.writeBoolean(dest, this.notifyAccountStateChange);
        ParcelCompat.writeBoolean(dest, this.setupActiveChildEnabled);
        ParcelCompat.writeBoolean(dest, this.memoryRecordsCleanupAllowed);
        ParcelCompat.writeBoolean(dest, this.setupActiveMemoryRecordsEnabled);
        ParcelCompat.writeBoolean(dest, this.tryingToConceiveCleanupAllowed);
        ParcelCompat.writeBoolean(dest, this.setupActiveTryingToConceiveEnabled);
        dest.writeBundle(this.profileExtras);
        dest.writeString(this.leadSource);
        dest.writeString(this.leadSourceDetail);
        // writeValue allows consentSnapshot to be null; it is read back with ConsentSnapshot's
        // class loader.
        dest.writeValue(this.consentSnapshot);
    }

    public InsertUserCommand(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        int s = in.readInt();
        // Any value other than -1 and 1 reads as false.
        this.dirtyState = s == -1 ? null : (s == 1);
        this.childrenCleanupAllowed = ParcelCompat.readBoolean(in);
        this.lastAccountUpdate = ParcelCompat.readBoolean(in);
        this.notifyAccountStateChange = ParcelCompat.readBoolean(in);
        this.setupActiveChildEnabled = ParcelCompat.readBoolean(in);
        this.memoryRecordsCleanupAllowed = ParcelCompat.readBoolean(in);
        this.setupActiveMemoryRecordsEnabled = ParcelCompat.readBoolean(in);
        this.tryingToConceiveCleanupAllowed = ParcelCompat.readBoolean(in);
        this.setupActiveTryingToConceiveEnabled = ParcelCompat.readBoolean(in);
        this.profileExtras = in.readBundle();
        this.leadSource = in.readString();
        this.leadSourceDetail = in.readString();
        this.consentSnapshot = (ConsentSnapshot) in.readValue(ConsentSnapshot.class.getClassLoader());
    }

    /**
     * Returns null for a null bundle, a failed run, or a run that notified instead of returning
     * the status.
     */
    @Nullable
    public static UserInsertHelper.Status getStatus(@Nullable Bundle bundle) {
        return bundle == null ? null : (UserInsertHelper.Status)
                bundle.getParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(
                user, lastAccountUpdate, notifyAccountStateChange, setupActiveChildEnabled, leadSource,
                leadSourceDetail, profileExtras, dirtyState, childrenCleanupAllowed, memoryRecordsCleanupAllowed,
                setupActiveMemoryRecordsEnabled, tryingToConceiveCleanupAllowed,
                setupActiveTryingToConceiveEnabled
        );
    }

    public static final Parcelable.Creator<InsertUserCommand> CREATOR = new Parcelable.Creator<InsertUserCommand>() {
        @Override
        public InsertUserCommand createFromParcel(Parcel source) {
            return new InsertUserCommand(source);
        }

        @Override
        public InsertUserCommand[] newArray(int size) {
            return new InsertUserCommand[size];
        }
    };
}
