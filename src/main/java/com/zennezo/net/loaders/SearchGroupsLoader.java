/*
 * Searches community groups for queryText. The command is built from the loader's own getters
 * rather than from the method arguments. It also carries the supportDefaultResults flag, which is
 * true unless changed through the setter before submission.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Group;
import com.zennezo.net.commands.SearchBaseCommand;
import com.zennezo.net.commands.SearchCommunityGroupsCommand;

public class SearchGroupsLoader extends SearchPageLoader<Group> {

    public boolean supportDefaultResults = true;

    public SearchGroupsLoader(Context context, Account userAccount, @NonNull String queryText, @IntRange(from = 1) int page) {
        // Passes 0 as the page size, where the article and discussion searches pass 10.
        super(context, userAccount, queryText, page, 0);
    }

    @Override
    public SearchBaseCommand<Group> onSubmitSearchCommand(Context context, Account userAccount, String queryText, int page, int itemsPerPage) {
        SearchCommunityGroupsCommand command = new SearchCommunityGroupsCommand(userAccount, getQueryText(), getPage(), getItemsPerPage());
        // The flag is copied when the command is built, so changing it later does not affect a
        // command already created.
        command.setSupportDefaultResults(supportDefaultResults);
        return command;
    }
    /**
     * Returns this for chaining.
     */
    public SearchGroupsLoader setSupportDefaultResults(boolean supportDefaultResults) {
        this.supportDefaultResults = supportDefaultResults;
        return this;
    }
}
