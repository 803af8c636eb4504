/*
 * Loads a ResultSet for an account, a topic and a group. createCommand builds an
 * AccountInfoCommand from the three constructor values. parseSuccess reads the ResultSet that the
 * command left in its result bundle under INFO_KEY and wraps it in an Outcome.
 */
package app.loaders;

import app.community.AccountInfoCommand;
import app.community.JobSchedulingCommand;
import app.feed.model.Group2;
import app.feed.model.ResultSet;
import app.feed.model.Topic2;
import app.helpers.AppHelpers;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

public final class AccountDetailLoader extends CommandLoader {

    public final Account account;
    public final Topic2 request;
    public final Group2 filter;

    public AccountDetailLoader(Context context, Account account, Topic2 topic2, Group2 group2) {
        super(context);
        this.account = account;
        this.request = topic2;
        this.filter = group2;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        java.lang.Object obj = AccountInfoCommand.INFO_KEY;
        Group2 group2 = this.filter;
        return new AccountInfoCommand(this.account, this.request, group2);
    }

    @Override
    public final Outcome parseSuccess(Bundle bundle) {
        return new Outcome(AppHelpers.getParcelableCompat(bundle, AccountInfoCommand.INFO_KEY, ResultSet.class));
    }
}
