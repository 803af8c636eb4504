/*
 * Loads a FeedPage for an account in one of two modes set by the constructor. Mode 0, from the
 * Group2 constructor, pages through a group's topics with an offset and count. Mode 1, from the
 * String constructor, fetches group detail with both set to zero. createCommand builds the command
 * for the mode, and parseEntity reads the result under that same command's key, so both switches
 * must stay matched.
 */
package app.loaders;

import app.community.GroupDetailRequest;
import app.community.GroupTopicsCommand;
import app.community.JobSchedulingCommand;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

public final class AccountDataLoader2 extends AbstractIndexedLoader {

    public final Account account;
    /**
     * Holds a Group2 in mode 0 and a String in mode 1. The casts below depend on this pairing.
     */
    public final Object argument;
    public final int mode;

    public AccountDataLoader2(Context context, Account account, String str) {
        super(context, 0, 0);
        this.mode = 1;
        this.account = account;
        this.argument = str;
    }

    public AccountDataLoader2(Context context, Account account, Group2 group2, int i5, int i6) {
        super(context, i5, i6);
        this.mode = 0;
        this.account = account;
        this.argument = group2;
        // Only the group-topics mode turns on localized errors.
        this.localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        switch (this.mode) {
            case 0:
                java.lang.Object obj = GroupTopicsCommand.FEED_EXTRA_KEY;
                // Inherited paging values. The group constructor passes i5 and i6 to the
                // superclass for these.
                int i = this.offset;
                int i5 = this.count;
                Account account = this.account;
                Group2 group2 = (Group2) this.argument;
                return new GroupTopicsCommand(account, group2, i, i5);
            default:
                // The default branch covers mode 1, the only other value a constructor sets.
                java.lang.Object obj2 = GroupDetailRequest.GROUP_EXTRA_FEED;
                Account account2 = this.account;
                String str = (String) this.argument;
                return new GroupDetailRequest(account2, str);
        }
    }

    @Override
    public final FeedPage parseEntity(Bundle bundle) {
        switch (this.mode) {
            case 0:
                return AppHelpers.getParcelableCompat(bundle, GroupTopicsCommand.FEED_EXTRA_KEY, FeedPage.class);
            default:
                return AppHelpers.getParcelableCompat(bundle, GroupDetailRequest.GROUP_EXTRA_FEED, FeedPage.class);
        }
    }
}
