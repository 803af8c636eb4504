/*
 * Loads featured discussions for one group id, optionally on behalf of an account, through
 * GetCommunityFeaturedDiscussionsCommand. onSubmitCommand builds the command from the two final
 * fields, and onSuccess wraps the result read from the bundle. The getters return those same final
 * fields.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.FeaturedDiscussions;
import com.zennezo.net.commands.GetCommunityFeaturedDiscussionsCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class GroupCommunityFeaturedGroupsLoader extends AbstractExecutorAsyncLoader<FeaturedDiscussions> {
    @Nullable
    public final Account account;
    @NonNull
    public final String groupId;

    public GroupCommunityFeaturedGroupsLoader(@NonNull Context context,
                                              @Nullable Account account,
                                              @NonNull String groupId) {
        super(context);
        this.account = account;
        this.groupId = groupId;
        setPrettyErrorsEnabled(true);
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    @NonNull
    public String getGroupId() {
        return groupId;
    }

    @NonNull
    @Override
    public LoaderResponse<FeaturedDiscussions> onSuccess(@NonNull Bundle data) {
        // Wrapped without a null check, so a bundle holding no featured discussions gives a
        // response whose data is null.
        FeaturedDiscussions result = GetCommunityFeaturedDiscussionsCommand.getFeaturedDiscussions(data);
        return new LoaderResponse<>(result);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // The account may be null; it is passed to the command unchanged together with the group
        // id.
        return new GetCommunityFeaturedDiscussionsCommand(account, groupId);
    }
}
