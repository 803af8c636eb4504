/*
 * Refreshes baby-size data, preferring a network sync and otherwise loading the bundled local
 * configuration. run forces a sync for the last account when the device is online and an account
 * exists. In every other case it submits SaveBabySizesLocalConfigCommand instead. The command
 * carries no state, so parcelling writes nothing and every instance is equal.
 */
package com.zennezo.content.commands;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.network.NetworkUtils;

public class UpdateBabySizesCommand extends ServiceCommand {

    public static final String TAG = UpdateBabySizesCommand.class.getName();
    public static final String ACTION = TAG + ".ACTION";

    public static final Parcelable.Creator<UpdateBabySizesCommand> CREATOR
            = new Parcelable.Creator<UpdateBabySizesCommand>() {

        @Override
        public UpdateBabySizesCommand createFromParcel(Parcel source) {
            // Nothing is read from the parcel because writeToParcel writes nothing.
            return new UpdateBabySizesCommand();
        }


        @Override
        public UpdateBabySizesCommand[] newArray(int size) {
            return new UpdateBabySizesCommand[size];
        }
    };


    public UpdateBabySizesCommand() {}


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // NOOP
    }


    @NonNull
    @Override
    public Bundle run() {
        // The returned bundle stays empty on both paths; no status is set here.
        Bundle result = new Bundle();
        Context context = getContext();

        if (NetworkUtils.isOnline(context)) {
            Account account = AccountManagerHelper.getInstance(context).getLastAccount();
            if (account != null) {
                // The sync runs separately, so this command returns without waiting for it.
                SyncUtils.forceSync("com.zennezo.provider.content", account);
                return result;
            }
        }
        // Load local, to update database also in case of account's null
        new SaveBabySizesLocalConfigCommand(true, false).submit(context);

        return result;
    }


    public void submit(Context context) {
        // Submits under this class's ACTION.
        super.submit(context, ACTION);
    }


    @Override
    public boolean equals(@Nullable Object obj) {
        // Any two instances are equal, consistent with the class-based hash code below.
        return (this == obj)
                || (obj != null && getClass() == obj.getClass());
    }


    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
