/*
 * Runs a paged search as a background loader. The constructor fixes the account, query, page
 * number and page size. onSubmitCommand asks the subclass for a SearchBaseCommand built from those
 * values plus the autocorrection flag. onSuccess and onFailure wrap the outcome in a
 * SearchPagedLoaderResponse that carries the same page parameters and query text back to the
 * caller. Subclasses supply only the concrete command; feed parsing, default-response detection
 * and corrected-query extraction go through SearchBaseCommand statics unless a subclass overrides
 * them.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.net.commands.SearchBaseCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.SearchPagedLoaderResponse;

public abstract class SearchPageLoader<T extends Parcelable>
        extends AbstractExecutorAsyncLoader<FeedPage<T>> {
    public static final int ITEMS_PER_PAGE_GOOGLE = 10;
    public static final int ITEMS_PER_PAGE_DEFAULT = 0;

    public final Account mAccount;
    public final String mQueryText;
    public final int mPage;
    public final int mItemsPerPage;
    /**
     * Not set by the constructor. onSubmitCommand copies it into the command as the command is
     * built, so changing it after submission does not affect that request.
     */
    public boolean mAutocorrectionEnabled;

    public SearchPageLoader(
            @NonNull Context context,
            @Nullable Account account,
            String queryText,
            @IntRange(from = 1) int page,
            int itemsPerPage) {
        super(context);
        mAccount = account;
        mQueryText = queryText;
        mPage = page;
        mItemsPerPage = itemsPerPage;
        setPrettyErrorsEnabled(true);
    }

    @NonNull
    @Override
    public LoaderResponse<FeedPage<T>> onFailure(@NonNull Bundle errorData) {
        // The base class builds the error response first; it is then decorated with page and query
        // data so a failed page can still be matched to its request.
        LoaderResponse<FeedPage<T>> pageResponse = super.onFailure(errorData);
        return new SearchPagedLoaderResponse.Builder<FeedPage<T>>(pageResponse)
                .setPageParams(mPage, 1, mItemsPerPage)
                .setQueryText(getQueryText())
                .build();
    }

    @NonNull
    @Override
    public final ServiceCommand onSubmitCommand(@NonNull Context context) {
        SearchBaseCommand<T> search = onSubmitSearchCommand(
                context, getAccount(), getQueryText(), getPage(), getItemsPerPage());
        search.setAutocorrectEnabled(mAutocorrectionEnabled);
        return search;
    }

    @NonNull
    @Override
    public LoaderResponse<FeedPage<T>> onSuccess(@NonNull Bundle okData) {
        // Parsing goes through the onGetFeed hook so a subclass can adjust the page before it is
        // wrapped.
        FeedPage<T> feed = onGetFeed(okData);
        LoaderResponse<FeedPage<T>> pageResponse = new LoaderResponse<>(feed);
        // setMorePagesExpected receives the feed's isComplete value as is;
        // SimilarDiscussionsLoader forces that value to false, so its responses carry false here.
        return new SearchPagedLoaderResponse.Builder<FeedPage<T>>(pageResponse)
                .setPageParams(mPage, 1, mItemsPerPage)
                .setMorePagesExpected(feed.isComplete())
                .setIsDefaultResponse(isDefaultResponse(okData))
                .setQueryText(getQueryText())
                .setCorrectedQueryText(getCorrectedQueryText(okData))
                .build();

    }

    public FeedPage<T> onGetFeed(@NonNull Bundle okData) {
        return SearchBaseCommand.getFeed(okData);
    }

    /**
     * Receives the getter values and must return a command, since onSubmitCommand calls
     * setAutocorrectEnabled on the result.
     */
    public abstract SearchBaseCommand<T> onSubmitSearchCommand(Context context, Account account, String queryText, @IntRange(from = 1) int page, int itemsPerPage);

    public boolean isDefaultResponse(@NonNull Bundle okData) {
        return SearchBaseCommand.isDefault(okData);
    }

    public String getCorrectedQueryText(Bundle bundle) {
        return SearchBaseCommand.getCorrectedQueryText(bundle);
    }

    public Account getAccount() {
        return mAccount;
    }

    public String getQueryText() {
        return mQueryText;
    }

    public int getPage() {
        return mPage;
    }

    public int getItemsPerPage() {
        return mItemsPerPage;
    }

    public boolean isAutocorrectionEnabled() {
        return mAutocorrectionEnabled;
    }

    public void setAutocorrectionEnabled(boolean autocorrectionEnabled) {
        this.mAutocorrectionEnabled = autocorrectionEnabled;
    }
}
