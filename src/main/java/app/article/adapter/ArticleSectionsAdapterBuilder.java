/*
 * Configures a builder whose createAdapter returns a MilestoneFeedAdapter built from the inherited
 * builder fields plus privacyFragment and showAds, which callers set directly. Three inherited
 * setters throw UnsupportedOperationException, so callers must not give this builder an item
 * source or either kind of listener.
 */
package app.article.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.CommunityPostCallbacks;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import content.articles.Article;

public final class ArticleSectionsAdapterBuilder
    extends RoundupAdapterBuilder {

    public com.lansano.otpublishers.headless.UI.fragment.d_2 privacyFragment;
    public boolean showAds;

    public ArticleSectionsAdapterBuilder(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public final ArticleAdapter createAdapter() {
        // The three nulls and the trailing 1 are fixed for every adapter this builder creates.
        return new MilestoneFeedAdapter(
                this.context,
                this.tracker,
                this.items,
                this.resources,
                this.utils,
                this.privacyFragment,
                null,
                null,
                null,
                this.header,
                this.showAds,
                1
        );
    }

    //
    // Not supported by this builder
    //

    @Override
    public final void setListener(CommunityPostCallbacks listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setItemSource(Article source) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setListener(ProfileLoaderCallbacks listener) {
        throw new UnsupportedOperationException();
    }
}
