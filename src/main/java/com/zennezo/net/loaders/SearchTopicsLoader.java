/*
 * Searches topics within one community group. Each request uses the ITEMS_PER_PAGE_DEFAULT page
 * size, and the stored group scopes the search command built for every submission.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.commands.SearchBaseCommand;
import com.zennezo.net.commands.SearchCommunityTopicsCommand;

public class SearchTopicsLoader extends SearchPageLoader<Topic> {

    public final Group mGroup;

    public SearchTopicsLoader(
            @NonNull Context context,
            @NonNull Account account,
            @NonNull Group group,
            @NonNull String queryText,
            @IntRange(from = 1) int page) {
        // Callers choose only the page; the size is always the default constant passed through the
        // base class.
        super(context, account, queryText, page, ITEMS_PER_PAGE_DEFAULT);
        mGroup = group;
    }

    @Override
    public SearchBaseCommand<Topic> onSubmitSearchCommand(Context context, Account account, String queryText, int page, int itemsPerPage) {
        // itemsPerPage arrives from getItemsPerPage, which is ITEMS_PER_PAGE_DEFAULT unless a
        // subclass overrides it.
        return new SearchCommunityTopicsCommand(account, mGroup, queryText, page, itemsPerPage);
    }
}
