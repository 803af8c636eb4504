/*
 * Fetches featured discussions for an account and a key string. createCommand builds a
 * GroupDiscussionsCommand from the two values, and parseSuccess reads the ItemList stored under
 * EXTRA_FEATURED_DISCUSSIONS in its result bundle.
 */
package app.loaders;

import app.ads2.ItemList;
import app.community.GroupDiscussionsCommand;
import app.community.JobSchedulingCommand;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

public final class AccountKeyLoader extends CommandLoader {
    public final Account account;
    public final String key;

    public AccountKeyLoader(Context context, Account account, String str) {
        super(context);
        this.account = account;
        this.key = str;
        this.localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        return new GroupDiscussionsCommand(this.account, this.key);
    }

    @Override
    public final Outcome parseSuccess(Bundle bundle) {
        // The ItemList is passed through as it is, with no empty or null check here.
        return new Outcome(AppHelpers.getParcelableCompat(bundle, GroupDiscussionsCommand.EXTRA_FEATURED_DISCUSSIONS, ItemList.class));
    }
}
