/*
 * Paged search loader that builds a TopicsSearchRequest for one group with a key and page, with
 * pageSize fixed at 0.
 */
package app.loaders;

import android.accounts.Account;

import androidx.fragment.app.FragmentActivity;

import app.community.BaseSearchRequest;
import app.community.TopicsSearchRequest;
import app.feed.model.Group2;

/**
 * An extension of the {@link AbstractPagedLoader} which uses the {@link TopicsSearchRequest}.
 */
public final class ResourcePagedLoader extends AbstractPagedLoader {
    /**
     * Passed unchanged into every request this loader builds.
     */
    public final Group2 item;

    public ResourcePagedLoader(FragmentActivity context, Account account, Group2 item, String key, int page) {
        super(context, account, key, page, 0);
        this.item = item;
    }

    @Override
    public final BaseSearchRequest createRequest(Account account, String key, int page, int pageSize) {
        return new TopicsSearchRequest(account, item, key, page, pageSize);
    }
}
