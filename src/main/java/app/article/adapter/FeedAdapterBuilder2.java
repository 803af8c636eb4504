/*
 * Builder for FeedAdapter that keeps the milestone callback, fragment host and collapsed flag. It
 * rejects the item-source and both listener setters with UnsupportedOperationException, since
 * FeedAdapter's constructor takes no article and passes null in those callback slots.
 */
package app.article.adapter;

import android.content.Context;

import com.zennezo.ui.fragment.ArticleActionHandler;
import com.zennezo.ui.fragment.CommunityPostCallbacks;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import content.articles.Article;

public class FeedAdapterBuilder2 extends RoundupAdapterBuilder {

    public MilestoneCallback milestoneCallback;
    public ArticleActionHandler fragmentHost;
    public boolean collapsed;

    public FeedAdapterBuilder2(Context context) {
        super(context);
    }

    @Override
    public final void setListener(CommunityPostCallbacks communityPostCallbacks) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setItemSource(Article article) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setListener(ProfileLoaderCallbacks profileLoaderCallbacks) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ArticleAdapter createAdapter() {
        // Arguments are positional: header becomes the embedController and listener4 the
        // syncEventListener.
        return new FeedAdapter(context, tracker, items, resources, utils, milestoneCallback, fragmentHost, listener4, productDelegate, header, collapsed);
    }
}
