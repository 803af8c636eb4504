/*
 * Loads the groups an account has joined by running a JoinedGroupsFeed command through the command
 * loader and returning the items of the resulting feed page as the outcome.
 */
package app.loaders2;

import app.community.JobSchedulingCommand;
import app.community.JoinedGroupsFeed;
import app.feed.model.FeedPage;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

/**
 * Loads the joined groups feed of an account.
 */
public final class UserAccountLoader extends CommandLoader {
    public final Account account;

    public UserAccountLoader(Context context, Account account) {
        super(context);
        this.account = account;
        localizedErrors = true;
    }

    @Override
    public JobSchedulingCommand createCommand(Context context) {
        return new JoinedGroupsFeed(account, Integer.MAX_VALUE, 0);
    }

    @Override
    public Outcome parseSuccess(Bundle data) {
        final FeedPage feed = AppHelpers.getParcelableCompat(
                data,
                JoinedGroupsFeed.EXTRA_FEED,
                FeedPage.class
        );
        // feed is dereferenced directly, so the bundle must contain a FeedPage under EXTRA_FEED; a
        // missing one throws NullPointerException.
        return new Outcome(feed.getItems());
    }
}
