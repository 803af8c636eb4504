/*
 * Loads one page of topics from the user's community activity and returns them to the paged
 * community loader base. The command is built from the account, the value 14, and the page number
 * and page size held by the base. onGetFeed turns the command's result Bundle into a topic
 * FeedPage.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.commands.GetCommunityUserActivityTopicsCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.loaders.CommunityPageLoader;

public class GetCommunityUserActivityTopicsLoader extends CommunityPageLoader<Topic> {
    public final Account account;

    public GetCommunityUserActivityTopicsLoader(@NonNull Context context, @NonNull Account account, int page) {
        super(context, page, 0);
        this.account = account;
        setPrettyErrorsEnabled(true);
    }

    @Override
    public FeedPage<Topic> onGetFeed(@NonNull Bundle data) {
        return GetCommunityUserActivityTopicsCommand.getFeed(data);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // getPage returns the page given to the constructor, and getItemsPerPage comes from the
        // base, which received 0 as its second value.
        return new GetCommunityUserActivityTopicsCommand(account,
                14, getPage(),
                getItemsPerPage());
    }
}
