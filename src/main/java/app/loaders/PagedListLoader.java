/*
 * Paged search loader whose mode picks the request. Mode 0 builds SearchContentCommand, 1 builds
 * SearchCommand, and any other value builds SimilarTopicsCommand. The short constructor sets mode
 * 2, page 1, 25 per page and forceRefresh on. For mode 2, parseEntity marks the page as having no
 * more results.
 */
package app.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.community.BaseSearchRequest;
import app.community.SearchCommand;
import app.community.SearchContentCommand;
import app.community.SimilarTopicsCommand;
import app.feed.model.FeedPage;

/**
 * An extension of the {@link AbstractPagedLoader} which uses one of the existing {@link BaseSearchRequest}.
 */
public final class PagedListLoader extends AbstractPagedLoader {
    public final int mode;

    public PagedListLoader(Context context, Account account, String key, int page, int pageSize, int mode) {
        super(context, account, key, page, pageSize);
        this.mode = mode;
    }

    /**
     * forceRefresh is copied into the request's spellCorrection when createCommand builds it.
     */
    public PagedListLoader(Context context, Account account, String key) {
        super(context, account, key, 1, 25);
        this.mode = 2;
        forceRefresh = true;
    }

    @Override
    public FeedPage parseEntity(@NonNull Bundle source) {
        FeedPage result;
        // Only mode 2 itself is forced complete. Other values above 1 still build
        // SimilarTopicsCommand but keep the page's own hasMore.
        switch (mode) {
            case 2: {
                // The list is treated as complete
                result = super.parseEntity(source);
                // A null page is returned unchanged.
                if (result != null) {
                    result.hasMore = false;
                }
                break;
            }
            default: {
                result = super.parseEntity(source);
                break;
            }
        }
        return result;
    }

    @Override
    public final BaseSearchRequest createRequest(Account account, String key, int page, int pageSize) {
        // Every mode other than 0 and 1 falls through to SimilarTopicsCommand, including the short
        // constructor's mode 2.
        switch (mode) {
            case 0:
                return new SearchContentCommand(account, key, page, pageSize);
            case 1:
                return new SearchCommand(account, key, page, pageSize);
            default:
                return new SimilarTopicsCommand(account, key, page, pageSize);
        }
    }
}
