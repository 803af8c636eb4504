/*
 * Subclass of FeedItemViewHolder that adds nothing; it passes its view, section name, listener and
 * image loader straight to the parent constructor.
 */
package app.feed.ui;

import android.view.View;

import app.imageloader.ImageLoader;
import app.article.adapter.FeedActionListener;

public final class SubtitleViewHolder
        extends FeedItemViewHolder {

    public SubtitleViewHolder(View itemView,
                              String sourceFeedSection,
                              FeedActionListener listener, ImageLoader imageLoader) {
        super(itemView, sourceFeedSection, listener, imageLoader);
    }

}
