/*
 * Searches articles for queryText, ten results per page. onSubmitSearchCommand turns the account,
 * query, page and page size it is given into a SearchArticlesCommand.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.Article;
import com.zennezo.net.commands.SearchArticlesCommand;
import com.zennezo.net.commands.SearchBaseCommand;

public class SearchArticlesNewsLoader extends SearchPageLoader<Article> {


    public SearchArticlesNewsLoader(@NonNull Context context, @Nullable Account userAccount, @NonNull String queryText, @IntRange(from = 1) int page) {
        // The page size is fixed at 10, and page numbers start at 1.
        super(context, userAccount, queryText, page, 10);
    }

    @Override
    public SearchBaseCommand<Article> onSubmitSearchCommand(Context context, Account userAccount, String queryText, @IntRange(from = 1) int page, int itemsPerPage) {
        return new SearchArticlesCommand(userAccount, queryText, page, itemsPerPage);
    }
}
