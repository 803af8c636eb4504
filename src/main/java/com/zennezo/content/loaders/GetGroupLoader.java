/*
 * Fetches a single community group by id in the background and returns it as the loader result.
 * The group command's result Bundle is read as a feed page, and its first entry becomes the
 * response. The account may be null and is passed to the command as given.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.commands.GetGroupCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class GetGroupLoader extends AbstractExecutorAsyncLoader<Group> {
    public final Account account;
    public final String groupId;

    public GetGroupLoader(@NonNull Context context, @Nullable Account account, @NonNull String groupId) {
        super(context);
        this.account = account;
        this.groupId = groupId;
    }

    @Override
    @NonNull
    public LoaderResponse<Group> onSuccess(@NonNull Bundle data) {
        FeedPage<Group> page = GetGroupCommand.getFeed(data);
        // Only the first group in the page is kept, and any further entries are dropped.
        return new LoaderResponse<>(page.asList().get(0));
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetGroupCommand(account, groupId);
    }

    @NonNull
    public String getGroupId() {
        return groupId;
    }
}
