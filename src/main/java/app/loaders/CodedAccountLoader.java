/*
 * Pages through a message tree feed for an account with MessageTreeFeed and returns each page as
 * the FeedPage under the command's FEED key. createCommand forwards the offset and count tracked
 * by the AbstractIndexedLoader base, along with the code, group settings, query, flag and the
 * fixed limit.
 */
package app.loaders;

import app.community.JobSchedulingCommand;
import app.community.MessageTreeFeed;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

public final class CodedAccountLoader extends AbstractIndexedLoader {
    public final Account account;
    public final int code;
    public final boolean flag;
    public final int limit;
    public final String query;
    public final Group2 settings;

    public CodedAccountLoader(int i, int i2, Account account, Context context, String str, Group2 group2, boolean z) {
        // The second int argument goes to the base, and the first int becomes code.
        super(context, i2, 10);
        this.account = account;
        this.code = i;
        this.settings = group2;
        this.query = str;
        // The limit is always 1073741823, which is 2^30 - 1, whatever the caller passes.
        this.limit = 1073741823;
        this.flag = z;
        this.localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        String str = MessageTreeFeed.FEED;
        return new MessageTreeFeed(this.account, this.code, this.settings, this.query, this.flag, this.offset, this.count, this.limit);
    }

    @Override
    public final FeedPage parseEntity(Bundle bundle) {
        return AppHelpers.getParcelableCompat(bundle, MessageTreeFeed.FEED, FeedPage.class);
    }
}
