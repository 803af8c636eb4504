/*
 * Carries per-account sync flags that can be combined, sent across a Parcel and turned into
 * account-changed notifications. merge folds another state into this one, and scheduleSync decides
 * from enabled, linkedAccount, forceSync and a few needs flags which codes to send through the
 * AccountStore from AccountHelper. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them: nine booleans, then the two nullable accounts, the token and the
 * extras.
 */
package app.community;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.account.AccountHelper;
import app.account.AccountStore;

import com.zennezo.utils.ParcelWebUriUtils;

public final class AccountSyncState implements Parcelable {

    public boolean enabled;
    public boolean needsRefresh;
    public boolean needsSync;
    public boolean needsUpdate;
    public boolean needsPush;
    public boolean needsDelete;
    public boolean flaggedOne;
    public boolean flaggedTwo;
    public boolean forceSync;
    /**
     * Set once, at construction or from the parcel; merge never replaces it, so a merged state
     * keeps the receiver's account.
     */
    public final Account account;
    public Account linkedAccount;
    public String authToken;
    public Bundle extras;

    public AccountSyncState(Account account) {
        this.account = account;
    }

    public AccountSyncState(Parcel source) {
        // Order of reading is important
        enabled = ParcelWebUriUtils.readBoolean(source);
        needsRefresh = source.readInt() != 0;
        needsSync = source.readInt() != 0;
        needsUpdate = source.readInt() != 0;
        needsPush = source.readInt() != 0;
        needsDelete = source.readInt() != 0;
        flaggedOne = source.readInt() != 0;
        flaggedTwo = source.readInt() != 0;
        forceSync = source.readInt() != 0;
        account = ParcelWebUriUtils.readNullableParcelable(source, Account.class.getClassLoader(), Account.class);
        linkedAccount = ParcelWebUriUtils.readNullableParcelable(source, Account.class.getClassLoader(), Account.class);
        authToken = source.readString();
        extras = source.readBundle(Account.class.getClassLoader());
    }

    /**
     * ORs every flag, so a flag that is set on either side stays set. linkedAccount and authToken
     * are taken from other only when non-null, and extras is never merged. A null other leaves
     * this state unchanged.
     */
    public final void merge(AccountSyncState other) {
        if (other != null) {
            enabled |= other.enabled;
            needsRefresh |= other.needsRefresh;
            needsSync |= other.needsSync;
            needsUpdate |= other.needsUpdate;
            needsPush |= other.needsPush;
            needsDelete |= other.needsDelete;
            flaggedOne |= other.flaggedOne;
            flaggedTwo |= other.flaggedTwo;
            forceSync |= other.forceSync;
            if (other.linkedAccount != null) {
                linkedAccount = other.linkedAccount;
            }
            if (other.authToken != null) {
                authToken = other.authToken;
            }
        }
    }

    /**
     * Does nothing when enabled is false. needsSync, needsPush and flaggedOne never affect what is
     * sent.
     */
    public final void scheduleSync(Context context) {
        if (enabled) {
            AccountStore accountHelper = AccountHelper.getInstance(context);
            // A linked account or forceSync sends code 0 once with extras and skips the other
            // checks. Otherwise the two checks below are independent: with needsRefresh and
            // needsDelete set, code 3 is sent and then code 2, both with null extras.
            if (linkedAccount != null) {
                accountHelper.sendAccountChanged(0, extras);
            } else {
                if (forceSync) {
                    accountHelper.sendAccountChanged(0, extras);
                } else {
                    if (needsRefresh) {
                        accountHelper.sendAccountChanged(3, null);
                    }
                    if (needsUpdate || needsDelete || flaggedTwo) {
                        accountHelper.sendAccountChanged(2, null);
                    }
                }
            }
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // writeBoolean stores an int, which the reading constructor turns back into a flag with
        // readInt() != 0.
        dest.writeBoolean(enabled);

        dest.writeBoolean(needsRefresh);
        dest.writeBoolean(needsSync);
        dest.writeBoolean(needsUpdate);
        dest.writeBoolean(needsPush);
        dest.writeBoolean(needsDelete);
        dest.writeBoolean(flaggedOne);
        dest.writeBoolean(flaggedTwo);
        dest.writeBoolean(forceSync);

        ParcelWebUriUtils.writeNullableParcelable(dest, account, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, linkedAccount, flags);
        dest.writeString(authToken);
        dest.writeBundle(extras);
    }

    public static final Parcelable.Creator<AccountSyncState> CREATOR = new CommandParcelCreator2<>(17);
}
