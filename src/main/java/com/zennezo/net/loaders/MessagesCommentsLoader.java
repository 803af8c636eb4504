/*
 * Loads one page of community messages for a topic, optionally with their comments. The stored
 * group and topic details and the base class's page values go to
 * GetCommunityMessagesCommentsCommand, and onGetFeed parses the returned Bundle into a FeedPage of
 * messages with the same command class.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.Message;
import com.zennezo.net.commands.GetCommunityMessagesCommentsCommand;
import com.zennezo.net.commands.ServiceCommand;

public class MessagesCommentsLoader extends CommunityPageLoader<Message> {
    public final Account account;
    public final GroupType groupType;
    public final Group group;
    public final String topicGuid;
    public final int commentsLimit;

    /**
     * Not final, so callers may change it after construction. onSubmitCommand reads it each time
     * it builds a command, so the value in place at that moment is the one sent.
     */
    public boolean includeComments;

    public MessagesCommentsLoader(
            Context context,
            Account account,
            GroupType groupType,
            Group group,
            String topicGuid,
            @IntRange(from = 1) int page,
            boolean includeComments,
            int itemsPerPage,
            int commentsLimit) {
        super(context, page, itemsPerPage);
        this.account = account;
        this.groupType = groupType;
        this.group = group;
        this.topicGuid = topicGuid;
        this.commentsLimit = commentsLimit;
        this.includeComments = includeComments;
        setPrettyErrorsEnabled(true);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // The constructor takes includeComments after page, but the command takes it before page;
        // keep this order when adding or moving arguments.
        return new GetCommunityMessagesCommentsCommand(
                account,
                groupType,
                group,
                topicGuid,
                includeComments,
                getPage(),
                getItemsPerPage(),
                commentsLimit);
    }

    public String getTopicGuid() {
        return topicGuid;
    }

    @Override
    public FeedPage<Message> onGetFeed(@NonNull Bundle data) {
        return GetCommunityMessagesCommentsCommand.getFeed(data);
    }
}
