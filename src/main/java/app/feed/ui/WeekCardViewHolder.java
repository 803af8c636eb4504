/*
 * Video carousel holder that differs from its parent only in its spacing dimension, returning
 * external_box_card_day_spacing from getSpacingResId. Construction is passed straight to the
 * parent.
 */
package app.feed.ui;

import android.view.View;

import androidx.annotation.Nullable;

import com.zennezo.R;

import app.imageloader.ImageLoader;
import app.article.adapter.FeedActionListener;
import app.tracking4.ContentItem;

public final class WeekCardViewHolder extends VideoCarouselHolder {
	public WeekCardViewHolder(View root, int viewType, @Nullable FeedActionListener callbacks,
			boolean hasFlatStyling, ImageLoader imageLoader, ContentItem contentItem) {
		super(root, viewType, callbacks, hasFlatStyling, imageLoader, contentItem);
	}

	@Override
	public final int getSpacingResId() {
		return R.dimen.external_box_card_day_spacing;
	}
}
