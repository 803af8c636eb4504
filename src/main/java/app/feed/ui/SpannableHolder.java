/*
 * Message holder that runs the base bindMessage and then records a pending FeedScrollReachEvent.
 * The event is built from the listener's ad slot, the article kind and the value 2.
 */
package app.feed.ui;

import android.text.Spannable;
import android.view.View;

import app.article.ArticleMetadata;
import app.article.adapter.FeedActionListener;
import app.tracking4.ContentItem;
import app.tracking4.FeedScrollReachEvent;

public final class SpannableHolder extends MessageHolder {
    public SpannableHolder(
            View itemView, FeedActionListener feedAdapterListener, ContentItem trackable) {
        super(itemView, feedAdapterListener, trackable);
    }

    @Override
    public final void bindMessage(ArticleMetadata articleMetadata, Spannable textContent) {
        super.bindMessage(articleMetadata, textContent);
        // Without a click listener, this method leaves pending unchanged.
        if (this.clickListener != null) {
            pending = new FeedScrollReachEvent(this.clickListener.getAdSlot(), articleMetadata.kind, 2);
        }
    }

}
