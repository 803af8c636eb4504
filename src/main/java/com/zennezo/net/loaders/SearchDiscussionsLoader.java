/*
 * Searches community discussions for queryText, ten results per page. onSubmitSearchCommand passes
 * its account, query, page and page size straight into a SearchDiscussionsCommand.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Discussion;
import com.zennezo.net.commands.SearchBaseCommand;
import com.zennezo.net.commands.SearchDiscussionsCommand;

public class SearchDiscussionsLoader extends SearchPageLoader<Discussion> {
    public SearchDiscussionsLoader(@NonNull Context context, @Nullable Account userAccount, @NonNull String queryText, @IntRange(from = 1) int page) {
        // The page size is fixed at 10, and page numbers start at 1.
        super(context, userAccount, queryText, page, 10);
    }

    @Override
    public SearchBaseCommand<Discussion> onSubmitSearchCommand(Context context, Account userAccount, String queryText, int page, int itemsPerPage) {
        return new SearchDiscussionsCommand(userAccount, queryText, page, itemsPerPage);
    }
}
