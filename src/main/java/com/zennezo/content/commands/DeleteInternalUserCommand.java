/*
 * Removes the local user rows tied to an account after turning off sync for that account. It then
 * returns a success status with code 200, regardless of how many rows were deleted.
 */
package com.zennezo.content.commands;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.content.WTEContract;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;

public class DeleteInternalUserCommand extends ServiceCommand {

    public static final Parcelable.Creator<DeleteInternalUserCommand> CREATOR = new Parcelable.Creator<DeleteInternalUserCommand>() {
        @Override
        public DeleteInternalUserCommand createFromParcel(Parcel source) {
            return new DeleteInternalUserCommand(source.readParcelable(RegisterUserData.class.getClassLoader()));
        }

        @Override
        public DeleteInternalUserCommand[] newArray(int size) {
            return new DeleteInternalUserCommand[size];
        }
    };

    /**
     * The only state of the command; equals and hashCode both use it alone.
     */
    public final Account account;

    public DeleteInternalUserCommand(@NonNull Account account) {
        this.account = account;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        final DeleteInternalUserCommand command = (DeleteInternalUserCommand) obj;

        return this.account.equals(command.account);
    }

    @Override
    public int hashCode() {
        return account.hashCode();
    }

    @NonNull
    @Override
    public Bundle run() {
        // Sync is disabled before the delete runs, so if the delete throws, sync stays disabled
        // and no status Bundle is returned.
        SyncUtils.setSyncEnabled(account, false);

        // Delete the user records of this account.
        final Context ctx = getContext();
        final ContentResolver cr = ctx.getContentResolver();

        // Matches user rows whose Email column equals the account name; the returned delete count
        // is ignored.
        cr.delete(WTEContract.User.CONTENT_URI, "Email=?", new String[]{account.name});

        Bundle result = new Bundle(1);
        Status.SUCCESS.setStatus(result, 200);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The account is the only field written to the parcel.
        dest.writeParcelable(account, flags);
    }
}
