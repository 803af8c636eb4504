/*
 * Image feed holder that builds article impression events. The preview event uses the stored
 * article and the entry. The full impression is a recommended-item event, or null when there is no
 * entry.
 */
package app.feed.ui;

import android.view.View;

import app.ads2.ContentEntry;
import app.article.adapter.FeedActionListener;
import app.imageloader.ImageLoader;
import app.tracking4.ArticleFeedbackEvent;
import app.tracking4.ModuleFeature;
import app.tracking4.RecommendedItemEvent;
import content.articles.Article;

public final class NativeArticleViewHolder extends FeedImageViewHolder {
    /**
     * Set by the binder; both factories read it, so it must be current before impressions are
     * created.
     */
    public Article article;

    public NativeArticleViewHolder(View view, String str, FeedActionListener feedActionListener, ImageLoader imageLoader) {
        super(view, str, feedActionListener, imageLoader);
    }

    @Override
    public final ModuleFeature createPreviewImpression(
            String source, String kind, String overrideModule, ContentEntry entry) {
        return new ArticleFeedbackEvent(source, overrideModule, this.article, entry);
    }

    @Override
    public final ModuleFeature createImpression(
            String source, String kind, String overrideModule, ContentEntry entry) {
        // The base implementation still runs, but its return value is discarded.
        super.createImpression(source, kind, overrideModule, entry);
        if(entry == null) {
            return null;
        } else {
            // Kind is fixed to Native_article; the kind argument is not used.
            return new RecommendedItemEvent(source, "Native_article", overrideModule, this.article, entry, 2);
        }
    }
}
