/*
 * Base for search loaders that load one page at a time. A subclass builds a BaseSearchRequest in
 * createRequest, and createCommand then copies forceRefresh into it. parseSuccess reads the feed
 * page, the corrected query and the default flag from the result bundle. Successes and errors are
 * both wrapped in a CodedMessageResult that carries the page number and key, so every outcome
 * stays tied to the query that produced it.
 */
package app.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.community.BaseSearchRequest;
import app.community.JobSchedulingCommand;
import app.feed.model.FeedPage;
import app.helpers.AppHelpers;

import com.zennezo.utils.CodedMessageResult;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

/**
 * A generic implementation of the {@link CodedMessageResult} loader using the {@link BaseSearchRequest}
 * backed pager for search results.
 */
public abstract class AbstractPagedLoader extends CommandLoader {
    /**
     * Copied into the request's spellCorrection when the command is built. Set it before
     * loading starts.
     */
    public boolean forceRefresh;
    public final Account account;
    public final int page;
    public final int pageSize;
    public final String key;

    public AbstractPagedLoader(Context context, Account account, String key, int page, int pageSize) {
        super(context);
        this.account = account;
        this.key = key;
        this.page = page;
        this.pageSize = pageSize;
        localizedErrors = true;
    }

    /**
     * Bundle lookups: a missing corrected query reads as null and a missing default flag reads as
     * false.
     */
    @Override
    public final Outcome parseSuccess(@NonNull Bundle source) {
        FeedPage result = parseEntity(source);
        Outcome r = new Outcome(result);
        boolean hasMore = result.hasMore;
        String spellError = source.getString(BaseSearchRequest.SEARCH_EXTRA_CORRECTED_QUERY);
        boolean isDefault = source.getBoolean(BaseSearchRequest.SEARCH_EXTRA_IS_DEFAULT);

        return new CodedMessageResult(r, page, isDefault, key, spellError);
    }

    /**
     * Not final, so subclasses can adjust the page after it is read. PagedListLoader does this to
     * mark a page complete.
     */
    public FeedPage parseEntity(@NonNull Bundle source) {
        return AppHelpers.getParcelableCompat(source,
                BaseSearchRequest.SEARCH_EXTRA_FEED,
                FeedPage.class);
    }

    /**
     * The request comes from the subclass and only spellCorrection is set here. Set forceRefresh
     * before this runs, or the request gets the old value.
     */
    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        BaseSearchRequest s = createRequest(account, key, page, pageSize);
        s.spellCorrection = forceRefresh;
        return s;
    }

    /**
     * Errors pass false as the default flag and no corrected query, so only page and key link them
     * to their request.
     */
    @Override
    public final Outcome buildErrorResult(@NonNull Bundle source) {
        Outcome r = super.buildErrorResult(source);
        return new CodedMessageResult(r, page, false, key, null);
    }

    /**
     * Called from createCommand with this loader's own account, key, page and pageSize.
     */
    public abstract BaseSearchRequest createRequest(Account account, String key, int page, int pageSize);
}
