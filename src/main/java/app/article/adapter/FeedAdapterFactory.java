package app.article.adapter;

import android.content.Context;
import android.text.Spannable;

import com.zennezo.ui.fragment.CommunityPostCallbacks;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import com.zennezo.utils.ViewActionListener;

import app.adapter2.ItemListener;
import app.imageloader.ImageLoader;
import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;
import content.articles.Article;

/**
 * The article builder of the screens whose article types have an adapter of their own: kind 0 the
 * "Ask Expert" article (65540, NativeArticleFragment) as a SummarySectionAdapter, kind 2 the
 * product roundup (327681, NativeArticleFragment) as a ProductRoundupAdapter. Kinds 1 (the baby
 * guide article, 65537), 3 (the poll's survey-result article, group 65536) and 4 (the trimester
 * article, 65537/65538) lay the article out as a plain ArticleAdapter: no adapter of this version
 * is left for them (the older program had a builder per screen). The collaborators and flags are
 * the ones RoundupAdapterBuilder collects.
 */
public final class FeedAdapterFactory extends RoundupAdapterBuilder {

    public final int kind;

    public FeedAdapterFactory(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public ArticleAdapter newAdapter(Context context, ImageLoader loader, Article article,
            Spannable[] bodies, ContentItem resources, ViewActionListener clickListener,
            CommunityPostCallbacks cardListener, ItemCallback adsConfig, ItemListener callbacks,
            TrackableItem productDelegate, ProfileLoaderCallbacks listener) {
        switch (kind) {
            case 0:
                return new SummarySectionAdapter(context, loader, article, bodies, resources,
                        clickListener, cardListener, adsConfig, callbacks, productDelegate, listener);
            case 2:
                return new ProductRoundupAdapter(context, loader, article, bodies, resources,
                        clickListener, cardListener, adsConfig, callbacks, productDelegate, listener);
            default:
                return super.newAdapter(context, loader, article, bodies, resources, clickListener,
                        cardListener, adsConfig, callbacks, productDelegate, listener);
        }
    }
}
