/*
 * Fetches discussions similar to a given text as a single page of ITEMS_PER_PAGE topics with
 * autocorrection on. Each parsed page is marked not complete before the base class builds its
 * response.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.commands.GetSimilarDiscussionsCommand;
import com.zennezo.net.commands.SearchBaseCommand;

public class SimilarDiscussionsLoader extends SearchPageLoader<Topic> {

    public static final int ITEMS_PER_PAGE = 25;

    public SimilarDiscussionsLoader(
            @NonNull Context context,
            @Nullable Account account,
            @NonNull String queryText) {
        // Always page 1 with ITEMS_PER_PAGE, so this loader never requests a later page.
        super(context, account, queryText, 1, ITEMS_PER_PAGE);
        // Set in the constructor so the flag is in place before onSubmitCommand copies it into the
        // command.
        setAutocorrectionEnabled(true);
    }

    @Override
    public SearchBaseCommand<Topic> onSubmitSearchCommand(Context context, Account account, String queryText, int page, int itemsPerPage) {
        return new GetSimilarDiscussionsCommand(account, queryText, page, itemsPerPage);
    }

    @Override
    public FeedPage<Topic> onGetFeed(@NonNull Bundle okData) {
        FeedPage<Topic> page = super.onGetFeed(okData);
        if (page != null) {
            // Clearing the flag feeds false into setMorePagesExpected in the base onSuccess; a
            // null page is returned unchanged.
            page.setComplete(false);
        }
        return page;
    }
}
