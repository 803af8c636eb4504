/*
 * Feed row that shows one image scaled to a fixed height over a placeholder view, and that tracks
 * a second impression event next to the one its parent class builds. The second event is made in
 * createImpression, which the parent's bind calls before the icon is drawn. showImpression and
 * hideImpression send or cancel it right after the parent's own event, so the two stay paired on
 * every visibility change.
 */
package app.feed.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.R;

import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.article.adapter.FeedActionListener;
import app.ads2.ContentEntry;
import app.tracking4.FeedItemEvent;
import app.tracking4.ModuleFeature;

public class FeedImageViewHolder extends FeedItemViewHolder {
	public FeedItemEvent pendingImpression;
	public final View placeHolder;

	public FeedImageViewHolder(View itemView,
			@NonNull String source,
			@Nullable FeedActionListener callbacks, @NonNull ImageLoader imageLoader) {
		super(itemView, source, callbacks, imageLoader);

		placeHolder = itemView.findViewById(R.id.placeholder);
	}

	@Override
	public final void bindIcon(@Nullable ContentEntry content) {
		ImageLoader imageLoader = this.imageLoader;
		View placeHolder = this.placeHolder;
		ImageView icon = this.icon;
		// A missing entry and a blank URL both take the empty path. Unlike the parent, this path
		// leaves the icon visible and only clears its drawable.
		if (content == null || TextUtils.isEmpty(content.imageUrl)) {
			((ImageLoaderImpl) imageLoader).loadInto(icon);
			placeHolder.setVisibility(View.GONE);
			icon.setImageDrawable(null);
		} else {
			placeHolder.setVisibility(View.VISIBLE);
			Context context = icon.getContext();
			int targetHeight = context.getResources()
					.getDimensionPixelSize(R.dimen.feed_safe_image_height);
			ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(content.imageUrl);
			request.resize(0, targetHeight);
			request.noFade();
			request.error(2131231843);
			request.centerInside();
			request.into(icon);
		}
	}

	@Override
	public ModuleFeature createImpression(@Nullable String page, @Nullable String section,
			String module, @Nullable ContentEntry item) {
		// Null for a null entry, so showImpression and hideImpression skip it. This event uses
		// flag 2 where the parent's event uses 1.
		pendingImpression = item != null ? new FeedItemEvent(page, section, module, item, 2) : null;
		return super.createImpression(page, section, module, item);
	}

	@Override
	public final void showImpression() {
		super.showImpression();
		FeedItemEvent impression = pendingImpression;
		if (impression != null) {
			impressionTracker.sendCommand(impression);
		}
	}

	@Override
	public final void hideImpression() {
		super.hideImpression();
		FeedItemEvent impression = pendingImpression;
		if (impression != null) {
			impressionTracker.cancelCommand(impression);
		}
	}
}
