/*
 * Removes a device account's local user data by turning sync off for the account and then deleting
 * the Users rows whose Email column equals the account name, and reports SUCCESS with 200 whenever
 * those calls return.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.b_2;

import java.net.HttpURLConnection;

import app.bridge.status.ResultStatus;
import app.sync.SyncSettings;
import app.sync2.Users;
import com.zennezo.utils.ParcelWebUriUtils;

public final class DeleteAccountCommand
        extends JobSchedulingCommand {

    public static final Parcelable.Creator<DeleteAccountCommand> CREATOR = new b_2(15);

    /**
     * Identity of the command; equals and hashCode use only this field.
     */
    public final Account account;

    public DeleteAccountCommand(Account account) {
        this.account = account;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeleteAccountCommand that = (DeleteAccountCommand) o;
        return account.equals(that.account);
    }

    @Override
    public final int hashCode() {
        return account.hashCode();
    }

    @Override
    public final Bundle buildResult() {
        Account account = this.account;
        // Turn off sync.
        SyncSettings.setSyncEnabled(account, false);
        // The account name is bound as a selection argument, so it is matched as a literal value;
        // the deleted row count is not used.
        context.getContentResolver().delete(Users.CONTENT_URI,
                "Email=?", new String[]{account.name});
        // Capacity 1 is only a sizing hint; the bundle grows if the status writes more than one
        // entry.
        Bundle result = new Bundle(1);
        ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        return result;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, this.account, flags);
    }
}
