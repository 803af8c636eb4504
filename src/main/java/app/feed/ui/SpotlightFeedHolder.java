/*
 * Feed item holder whose impressions are RecommendedItemEvents built from the module, row and item
 * labels, itemBinder and the entry.
 */
package app.feed.ui;

import android.view.View;

import app.ads2.ContentEntry;
import app.article.adapter.FeedActionListener;
import app.imageloader.ImageLoader;
import app.tracking4.ModuleFeature;
import app.tracking4.RecommendedItemEvent;
import content.articles.Article;

public final class SpotlightFeedHolder extends FeedItemViewHolder {

    /**
     * Passed into every impression; it is not set in this class, so it stays null until assigned
     * from outside.
     */
    public Article itemBinder;

    /**
     * Null for a null entry; the normal impression uses flag 1, while the preview impression is
     * built with 0 and is created even for a null entry.
     */
    @Override
    public final ModuleFeature createImpression(String module, String rowNo, String itemNo, ContentEntry entry) {
        return entry == null ? null : new RecommendedItemEvent(module, rowNo, itemNo, itemBinder, entry, 1);
    }

    @Override
    public final ModuleFeature createPreviewImpression(String module, String rowNo, String itemNo, ContentEntry entry) {
        return new RecommendedItemEvent(module, rowNo, itemNo, itemBinder, entry, 0);
    }

    public SpotlightFeedHolder(View itemView,
                               String type,
                               FeedActionListener callbacks,
                               ImageLoader imageLoader) {
        super(itemView, type, callbacks, imageLoader);
    }
}
