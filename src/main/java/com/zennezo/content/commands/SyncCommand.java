/*
 * Either asks the platform to sync the content provider for the saved account or, failing that,
 * schedules the default baby sizes load. The command has no state, so every instance equals every
 * other, hashCode depends only on the class, and nothing is written to the Parcel.
 */
package com.zennezo.content.commands;

import app.account.AccountHelper;
import app.account.AccountStore;
import app.community.JobSchedulingCommand;
import app.sync.SyncSettings;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import com.zennezo.utils.network.NetworkUtils;


public final class SyncCommand extends JobSchedulingCommand {
    public static final String ACTION = SyncCommand.class.getName() + ".ACTION";

    @Override
    public final boolean equals(Object other) {
        return this == other || (other != null && getClass() == other.getClass());
    }

    @Override
    public final int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public final Bundle buildResult() {
        final Bundle result = new Bundle();
        final Context context = this.context;
        // Sync is requested only when there is internet capability and a saved account; in both
        // fallback cases LoadDefaultBabySizesCommand is scheduled instead. The returned Bundle is
        // empty on every path.
        if (NetworkUtils.hasInternetCapability(context)) {
            final AccountStore accountHelper = AccountHelper.getInstance(context);
            final Account account = accountHelper.loadSavedAccount();
            if (account != null) {
                SyncSettings.requestSync("com.zennezo.provider.content", account, new Bundle(2));
                return result;
            }
        }
        new LoadDefaultBabySizesCommand(true, false).schedule(context, LoadDefaultBabySizesCommand.ACTION);
        return result;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
    }

    public static final Parcelable.Creator <SyncCommand> CREATOR =
            new androidx.fragment.app.d_2(27);
}
