/*
 * Article holder that adds a tappable tag view and sends other taps to a carousel video callback.
 */
package app.feed.ui;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.crashlytics.internal.concurrency.b_2;
import com.zennezo.R;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.fragment.ItemCallback;
import app.imageloader.ImageLoader;
import app.article.adapter.FeedActionListener;
import app.tracking4.Trackable;

import java.util.ArrayList;

public final class TagListHolder extends ArticleHolder {
	
	public final TextView tagView;
	public final FeedCallbacks callbacks;
	public ArrayList carouselItems;

	public TagListHolder(View v, Trackable analyticsTracker, b_2 upcomingTracker,
			FeedCallbacks callbacks, ItemCallback host, ImageLoader imageLoader) {
		super(v, analyticsTracker, upcomingTracker, host, imageLoader);
		this.callbacks = callbacks;
		this.tagView = v.findViewById(R.id.tag);
		this.tagView.setOnClickListener(this);
	}
	
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		final FeedActionListener callbacks = this.callbacks;
		// A tag tap first makes the tracking call, then navigates to the link stored as the view's
		// tag; the cast needs that tag to be a String or null.
		if (id == R.id.tag) {
			callbacks.trackPlaylist();
			callbacks.navigateToLink(this.tagView, (String) v.getTag());
		} else if (this.carouselItems != null) {
			callbacks.onVideoClick(v, carouselItems, 0, false);
		}
	}
}
