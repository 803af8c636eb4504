/*
 * Loads feed pages for an account in one of two modes fixed by the constructor. The two-argument
 * constructor, mode 0, loads the category feed through CategoriesCommand. The three-argument
 * constructor, mode 1, pages through the user's posts with UserPostsCommand, using the offset and
 * count from the base. parseEntity reads the FeedPage from the key that matches the mode's
 * command.
 */
package app.loaders;

import app.community.CategoriesCommand;
import app.community.JobSchedulingCommand;
import app.community.UserPostsCommand;
import app.feed.model.FeedPage;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

public final class SwitchableLoader extends AbstractIndexedLoader {
    public final Account account;
    public final int mode;

    public SwitchableLoader(Context context, Account account, int i) {
        // The caller's i and a fixed 0 go to the AbstractIndexedLoader base.
        super(context, i, 0);
        this.account = account;
        this.mode = 1;
        this.localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        switch (this.mode) {
            case 0:
                String str = CategoriesCommand.EXTRA_CATEGORY_FEED;
                // Mode 0 ignores offset and count and always requests Integer.MAX_VALUE and 0.
                return new CategoriesCommand(this.account, Integer.MAX_VALUE, 0);
            default:
                String str2 = UserPostsCommand.FEED_KEY;
                return new UserPostsCommand(this.account, this.offset, this.count);
        }
    }

    @Override
    public final FeedPage parseEntity(Bundle bundle) {
        switch (this.mode) {
            case 0:
                return AppHelpers.getParcelableCompat(bundle, CategoriesCommand.EXTRA_CATEGORY_FEED, FeedPage.class);
            default:
                return AppHelpers.getParcelableCompat(bundle, UserPostsCommand.FEED_KEY, FeedPage.class);
        }
    }

    public SwitchableLoader(Context context, Account account) {
        // Mode 0 gives the base the same Integer.MAX_VALUE and 0 pair that the category command is
        // built with.
        super(context, Integer.MAX_VALUE, 0);
        this.account = account;
        this.mode = 0;
        this.localizedErrors = true;
    }
}
