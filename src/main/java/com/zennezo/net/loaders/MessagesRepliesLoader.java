/*
 * Loads the replies to one community message, identified by messageGuid, with comments optionally
 * included. onSubmitCommand builds a GetCommunityMessagesRepliesCommand from the stored fields and
 * the base class's page values, and onGetFeed parses its result Bundle into a FeedPage of
 * messages.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupType;
import com.zennezo.content.model.community.Message;
import com.zennezo.net.commands.GetCommunityMessagesRepliesCommand;
import com.zennezo.net.commands.ServiceCommand;

public class MessagesRepliesLoader extends CommunityPageLoader<Message> {
    public final Account account;
    public final GroupType groupType;
    public final Group group;
    public final String messageGuid;
    public final boolean includeComments;

    public MessagesRepliesLoader(
            @NonNull Context context,
            @Nullable Account account,
            @NonNull GroupType groupType,
            Group group,
            @NonNull String messageGuid,
            boolean includeComments,
            @IntRange(from = 1) int page) {
        // The page size is fixed here rather than taken from a parameter, so every instance hands
        // 1073741823 to the base as its items per page whatever the caller wants; only the page
        // number varies.
        super(context, page, 1073741823);
        this.account = account;
        this.groupType = groupType;
        // Unlike the other arguments, group has no nullness annotation, and it is passed to the
        // command unchanged.
        this.group = group;
        this.messageGuid = messageGuid;
        this.includeComments = includeComments;
        setPrettyErrorsEnabled(true);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetCommunityMessagesRepliesCommand(
                account,
                groupType,
                group,
                messageGuid,
                includeComments,
                getPage(),
                getItemsPerPage());
    }

    public String getMessageGuid() {
        return messageGuid;
    }

    @Override
    public FeedPage<Message> onGetFeed(@NonNull Bundle data) {
        return GetCommunityMessagesRepliesCommand.getFeed(data);
    }
}
