/*
 * Loads one page of community messages filtered by group type, group and topic identifiers, and
 * recommended and popular flags. The shorter constructor fills in ITEMS_PER_PAGE as the page size,
 * so page 3 is requested in a batch of 20. onSubmitCommand forwards the stored filters and the
 * base class's page values to GetCommunityMessagesCommand, and onGetFeed parses its result Bundle
 * into a FeedPage of messages.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.Message;
import com.zennezo.net.commands.GetCommunityMessagesCommand;
import com.zennezo.net.commands.ServiceCommand;

public class MessagesLoader extends CommunityPageLoader<Message> {
    public static final int ITEMS_PER_PAGE = 20;
    public final Account account;
    public final GroupType groupType;
    /**
     * A GUID string rather than a Group object, unlike the comments and replies loaders, which
     * pass a whole Group to their commands.
     */
    public final String groupGuid;
    public final String topicGuid;
    public final boolean recommended;
    /**
     * Primitive, so there is no unset state here, unlike the boxed flag in GroupsLoader; false is
     * sent whenever popularity is not requested.
     */
    public final boolean popular;

    public MessagesLoader(Context context, Account account, GroupType groupType, String groupGuid,
            String topicGuid, boolean recommended, boolean popular, @IntRange(from = 1) int page) {
        this(context, account, groupType, groupGuid, topicGuid, recommended, popular, page,
                ITEMS_PER_PAGE);
    }

    public MessagesLoader(Context context, Account account, GroupType groupType, String groupGuid,
            String topicGuid, boolean recommended, boolean popular, @IntRange(from = 1) int page,
            int itemsPerPage) {
        super(context, page, itemsPerPage);
        this.account = account;
        this.groupType = groupType;
        this.groupGuid = groupGuid;
        this.topicGuid = topicGuid;
        this.recommended = recommended;
        this.popular = popular;
        setPrettyErrorsEnabled(true);
    }

    @Override
    public FeedPage<Message> onGetFeed(@NonNull Bundle data) {
        return GetCommunityMessagesCommand.getFeed(data);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetCommunityMessagesCommand(
                account,
                groupType,
                groupGuid,
                topicGuid,
                recommended,
                popular,
                getPage(),
                getItemsPerPage());
    }
}
