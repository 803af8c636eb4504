/*
 * Loads one page of a community group's topics. The page number and size live in
 * CommunityPageLoader and are read back through getPage and getItemsPerPage when the command is
 * built. GetCommunityTopicsCommand then parses the result bundle into a FeedPage of topics.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.commands.GetCommunityTopicsCommand;
import com.zennezo.net.commands.ServiceCommand;

public class TopicsLoader extends CommunityPageLoader<Topic> {

    public final Account account;
    public final Group group;

    public TopicsLoader(Context context, Account account, Group group, int page, int itemsPerPage) {
        super(context, page, itemsPerPage);
        this.account = account;
        this.group = group;
        setPrettyErrorsEnabled(true);
    }

    @Override
    public FeedPage<Topic> onGetFeed(@NonNull Bundle okData) {
        // Overrides the base parser so the feed is read by the same command class that produced
        // it.
        return GetCommunityTopicsCommand.getFeed(okData);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetCommunityTopicsCommand(account, group, getPage(), getItemsPerPage());
    }
}
