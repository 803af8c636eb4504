/*
 * Loads community group categories by giving CommunityPageLoader two things: a
 * GetCommunityGroupCategoriesCommand to run, and a way to read a FeedPage of categories from the
 * result bundle. The account may be null and is passed to the command unchanged.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Category;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.net.commands.GetCommunityGroupCategoriesCommand;
import com.zennezo.net.commands.ServiceCommand;

public class GroupCategoriesLoader extends CommunityPageLoader<Category> {
    public final Account account;

    public GroupCategoriesLoader(@NonNull Context context, @Nullable Account account) {
        // Integer.MAX_VALUE and 0 are fixed here, so every instance of this loader uses the same
        // base paging settings.
        super(context, Integer.MAX_VALUE, 0);
        this.account = account;
        setPrettyErrorsEnabled(true);
    }

    @Override
    public FeedPage<Category> onGetFeed(@NonNull Bundle data) {
        return GetCommunityGroupCategoriesCommand.getFeed(data);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // A new command is built on each submit, so reloads repeat the same request.
        return new GetCommunityGroupCategoriesCommand(account);
    }
}
