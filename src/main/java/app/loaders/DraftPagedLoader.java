/*
 * Paged search loader that builds a GroupSearchRequest for a key and page. pageSize is fixed at 0,
 * and the request's allowDefaultResult comes from isDraft.
 */
package app.loaders;

import android.accounts.Account;

import androidx.fragment.app.FragmentActivity;

import app.community.BaseSearchRequest;
import app.community.GroupSearchRequest;

/**
 * An extension of the {@link AbstractPagedLoader} which uses the {@link GroupSearchRequest}.
 */
public final class DraftPagedLoader extends AbstractPagedLoader {
    /**
     * Starts true. Changing it before the command is built changes allowDefaultResult on the next
     * request.
     */
    public boolean isDraft;

    public DraftPagedLoader(FragmentActivity context, Account account, String key, int page) {
        super(context, account, key, page, 0);
        isDraft = true;
    }

    @Override
    public final BaseSearchRequest createRequest(Account account, String key, int page, int pageSize) {
        GroupSearchRequest r = new GroupSearchRequest(account, key, page, pageSize);
        r.allowDefaultResult = isDraft;
        return r;
    }

}
