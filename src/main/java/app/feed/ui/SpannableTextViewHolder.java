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
		FeedActionListener callbacks = this.callbacks;
		if (callbacks != null) {
			// Replaced only when callbacks exist; otherwise the impression set by the super call
			// stays.
			FeedScrollReachEvent impression = new FeedScrollReachEvent(callbacks.getScreen(),
					metadata.id, 2);
			this.impression = impression;
		}
	}
}
