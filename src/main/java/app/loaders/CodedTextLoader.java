/*
 * Pages through a topic's messages for an account with TopicMessagesFeed and reads each page back
 * as the FeedPage stored under EXTRA_FEED. createCommand passes the code, tag, key, ssl flag and
 * flag, together with the offset and count that the AbstractIndexedLoader base tracks.
 */
package app.loaders;

import app.community.JobSchedulingCommand;
import app.community.TopicMessagesFeed;
import app.feed.model.FeedPage;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

public final class CodedTextLoader extends AbstractIndexedLoader {
    public final Account account;
    public final int code;
    public final boolean flag;
    public final String key;
    public final boolean ssl;
    public final String tag;

    public CodedTextLoader(Context context, Account account, int i, String str, String str2, boolean z, boolean z2, int i2) {
        // The last constructor argument and a fixed 20 go to the base.
        super(context, i2, 20);
        this.account = account;
        this.code = i;
        this.tag = str;
        this.key = str2;
        this.ssl = z;
        this.flag = z2;
        this.localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        String str = TopicMessagesFeed.EXTRA_FEED;
        return new TopicMessagesFeed(this.account, this.code, this.tag, this.key, this.ssl, this.flag, this.offset, this.count);
    }

    @Override
    public final FeedPage parseEntity(Bundle bundle) {
        return AppHelpers.getParcelableCompat(bundle, TopicMessagesFeed.EXTRA_FEED, FeedPage.class);
    }
}
