/*
 * Fetches one community group by id through a group command and passes it as a feed page to the
 * paged community loader base. The base is constructed with 0 and 0 as its paging values.
 * onGetFeed reads the resulting feed back from the command's result Bundle, and onSubmitCommand
 * builds the command from the account and group id.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.commands.GetGroupCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.loaders.CommunityPageLoader;

public class GetCommunityPageGroupLoader extends CommunityPageLoader<Group> {
    public final Account account;
    public final String groupId;

    public GetCommunityPageGroupLoader(Context context, Account account, String groupId) {
        super(context, 0, 0);
        this.account = account;
        this.groupId = groupId;
    }

    @Override
    public FeedPage<Group> onGetFeed(@NonNull Bundle data) {
        return GetGroupCommand.getFeed(data);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetGroupCommand(account, groupId);
    }
}
