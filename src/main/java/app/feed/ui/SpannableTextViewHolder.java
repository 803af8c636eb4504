package app.feed.ui;

import android.text.Spannable;
import android.view.View;

import androidx.annotation.Nullable;

import app.article.adapter.FeedActionListener;
import app.article.ArticleMetadata;
import app.tracking4.ContentItem;
import app.tracking4.FeedScrollReachEvent;

public final class SpannableTextViewHolder extends MessageHolder {
	public SpannableTextViewHolder(View root,
			@Nullable FeedActionListener callbacks, ContentItem contentItem) {
		super(root, callbacks, contentItem);
	}

	@Override
	public final void bindMessage(ArticleMetadata metadata,
			@Nullable Spannable spannable) {
		super.bindMessage(metadata, spannable);
		FeedActionListener callbacks = this.clickListener;
		if (callbacks != null) {
			// Replaced only when callbacks exist; otherwise the impression set by the super call
			// stays.
			// As SpannableHolder: the listener's ad slot article and the card's kind.
			FeedScrollReachEvent impression = new FeedScrollReachEvent(callbacks.getAdSlot(),
					metadata.kind, 2);
			this.pending = impression;
		}
	}
}
