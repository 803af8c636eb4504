/*
 * Pages through a replies feed for an account with RepliesFeed and returns each page as the
 * FeedPage stored under the command's FEED key. createCommand combines the code, group settings,
 * query and flag from the constructor with the base class's offset and count.
 */
package app.loaders;

import app.community.JobSchedulingCommand;
import app.community.RepliesFeed;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

public final class CodedSettingsLoader extends AbstractIndexedLoader {
    public final Account account;
    public final int code;
    public final boolean flag;
    public final Group2 settings;
    public final String query;

    public CodedSettingsLoader(int i, int i2, Account account, Context context, String str, Group2 group2, boolean z) {
        // i2, not i, goes to the base, and i becomes code. The second base argument is fixed at
        // 1073741823 (2^30 - 1).
        super(context, i2, 1073741823);
        this.account = account;
        this.code = i;
        this.settings = group2;
        this.query = str;
        this.flag = z;
        this.localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        String str = RepliesFeed.FEED;
        return new RepliesFeed(this.account, this.code, this.settings, this.query, this.flag, this.offset, this.count);
    }

    @Override
    public final FeedPage parseEntity(Bundle bundle) {
        return AppHelpers.getParcelableCompat(bundle, RepliesFeed.FEED, FeedPage.class);
    }
}
