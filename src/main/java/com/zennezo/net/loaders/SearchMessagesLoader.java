/*
 * Searches messages inside one topic and group. Both are fixed at construction and passed, with
 * the query, page and page size, to SearchCommunityMessagesCommand.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.commands.SearchBaseCommand;
import com.zennezo.net.commands.SearchCommunityMessagesCommand;

public class SearchMessagesLoader extends SearchPageLoader<Message> {

    public final Topic topic;
    public final Group group;

    public SearchMessagesLoader(
            @NonNull Context context,
            @Nullable Account userAccount,
            @NonNull Topic topic,
            @NonNull Group group,
            String queryText, @IntRange(from = 1) int page) {
        // Passes 0 as the page size, as the group search does.
        super(context, userAccount, queryText, page, 0);
        this.topic = topic;
        this.group = group;
    }

    @Override
    public SearchBaseCommand<Message> onSubmitSearchCommand(Context context, Account userAccount, String queryText, @IntRange(from = 1) int page, int itemsPerPage) {
        return new SearchCommunityMessagesCommand(userAccount, topic, group, queryText, page, itemsPerPage);
    }
}
