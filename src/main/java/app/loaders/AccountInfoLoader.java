/*
 * Loads a topic's messages for an account by running a TopicMessagesCommand and packing the feed
 * page, topic and group from its result bundle into one result. createCommand gives the
 * CommandLoader base the command, built from the stored account, mode, tag and flag. parseSuccess
 * and buildErrorResult turn the command's bundle into an Outcome. Both wrap that Outcome in a
 * CodedResult with codes 1 and 1.
 */
package app.loaders;

import app.community.JobSchedulingCommand;
import app.community.TopicMessagesCommand;
import app.feed.model.FeedPage;
import app.feed.model.Group2;
import app.feed.model.Topic2;
import app.helpers.AppHelpers;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.zennezo.utils.CodedResult;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

public final class AccountInfoLoader extends CommandLoader {
    /**
     * This evaluates to 0, because 0 ANDed with any value is 0.
     */
    public static final int MODE_DEFAULT = 0 & (-1);
    public final Account account;
    public final boolean flag;
    public final int mode;
    public final String tag;

    @Override
    public final Outcome buildErrorResult(Bundle bundle) {
        // The base error outcome is wrapped with the same 1, 1 codes that parseSuccess uses, so
        // callers get a CodedResult on both paths.
        return new CodedResult(super.buildErrorResult(bundle), 1, 1);
    }

    public AccountInfoLoader(int i, Account account, Context context, String str, boolean z) {
        super(context);
        this.account = account;
        this.mode = i;
        this.tag = str;
        this.flag = z;
        this.localizedErrors = true;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        return new TopicMessagesCommand(this.account, this.mode, this.tag, this.flag);
    }

    @Override
    public final Outcome parseSuccess(Bundle bundle) {
        // All three values come from the same command bundle, each under its own
        // TopicMessagesCommand key, and are combined into one PlaylistLoaderResult.
        FeedPage feedPage = AppHelpers.getParcelableCompat(bundle, TopicMessagesCommand.EXTRA_FEED, FeedPage.class);
        Topic2 topic2 = AppHelpers.getParcelableCompat(bundle, TopicMessagesCommand.EXTRA_TOPIC, Topic2.class);
        Group2 group2 = AppHelpers.getParcelableCompat(bundle, TopicMessagesCommand.EXTRA_GROUP, Group2.class);
        PlaylistLoaderResult playlistLoaderResult = new PlaylistLoaderResult(feedPage, topic2, group2);
        boolean hasMore = feedPage.hasMore;
        return new CodedResult(playlistLoaderResult, 1, 1);
    }
}
