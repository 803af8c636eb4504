/*
 * Paged search loader that builds a MessageSearchRequest for a topic and a group, with a key, a
 * page and pageSize fixed at 0.
 */
package app.loaders;

import android.accounts.Account;

import androidx.fragment.app.FragmentActivity;

import app.community.BaseSearchRequest;
import app.community.MessageSearchRequest;
import app.feed.model.Group2;
import app.feed.model.Topic2;

/**
 * An extension of the {@link AbstractPagedLoader} which uses the {@link MessageSearchRequest}.
 */
public final class PostPagedLoader extends AbstractPagedLoader {
    /**
     * Passed unchanged, together with owner, into every request this loader builds.
     */
    public final Topic2 item;
    public final Group2 owner;

    public PostPagedLoader(FragmentActivity context, Account account, Topic2 item, Group2 owner, String key, int page) {
        super(context, account, key, page, 0);
        this.item = item;
        this.owner = owner;
    }

    @Override
    public final BaseSearchRequest createRequest(Account account, String key, int page, int pageSize) {
        return new MessageSearchRequest(account, item, owner, key, page, pageSize);
    }
}
