/*
 * Feed row for an inline video: binds a rounded thumbnail with an overlay drawable and a title,
 * forwards taps to an action listener, and reports impressions while the row is visible. The
 * constructor builds the overlay and starts a visibility tracker with a 0.5 ratio once; each bind
 * replaces the video and its impression event. Visibility changes send or cancel the current
 * impression through the shared tracking hub, and the video and content ids are read from the
 * bound entry.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Recyclable;
import app.ads2.ContentEntry;
import app.ads2.VideoEntry;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.article.adapter.ItemActionListener;
import app.tracking4.FeedItemEvent;
import app.tracking4.Trackable;
import app.tracking4.TrackingHub;
import transformations.DrawableOverlayTransformation;
import transformations.RoundedCornersTransformation;
import app.decor.VideoItem;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;

public final class VideoHolder extends RecyclerView.ViewHolder implements
		View.OnClickListener,
		Recyclable,
		VideoItem,
		ContainerLocator,
		VisibilityListener {
	
	public final ViewGroup thumbnailContainer;
	public final ImageView thumbnail;
	public final TextView titleText;
	
	public final ItemActionListener clickListener;
	public final TrackingHub visibilityManager;

	/**
	 * Corner radius in pixels, read once from a dimension resource.
	 */
	public final float cornerRadius;
	public final Drawable placeholder;
	public final ImageLoader imageLoader;
	public final Trackable analyticsTracker;
	public VideoEntry video;
	public FeedItemEvent impression;

	public VideoHolder(View v, Trackable tracker, ItemActionListener clickListener, ImageLoader imageLoader) {
		super(v);
		this.imageLoader = imageLoader;
		
		this.thumbnailContainer = (ViewGroup) this.itemView;
		this.analyticsTracker = tracker;
		
		final Context ctx = this.itemView.getContext();
		this.cornerRadius = this.itemView.getResources().getDimension(2131165418);

		this.placeholder = CommonUtils.getDrawableCompat(ctx, 2131231617);
		// The overlay bounds are set once to a 36dp square, converted to pixels for the device
		// density.
		int placeholderSize = CommonUtils.dpToPx(v.getContext(), 36.0F);
		this.placeholder.setBounds(0,  0, placeholderSize, placeholderSize);

		this.thumbnail = this.itemView.findViewById(R.id.thumbnail);
		this.titleText = this.itemView.findViewById(android.R.id.text1);
		
		this.clickListener = clickListener;
		this.itemView.setOnClickListener(this);
		
		this.visibilityManager = TrackingHub.getInstance(this.itemView.getContext());
		
		// Tracks thumbnailContainer, which is itemView itself, against the parent returned by
		// lookupContainer, with a minimum visible ratio of 0.5; it is started once for the
		// holder's lifetime.
		VisibilityTracker tracker2 = new VisibilityTracker(this.thumbnailContainer, this);
		this.itemView.getContext();
		tracker2.listener = this;
		tracker2.setMinVisibleRatio(0.5F);
		tracker2.start();
	}
	
	public final void bind(VideoEntry video) {
		this.video = video;
		
		Trackable tracker = this.analyticsTracker;
		// Without a tracker there is no impression, so visibility changes do nothing for this row.
		this.impression = tracker == null ? null
				: new FeedItemEvent(
						tracker.getSubtitle2(),
						tracker.getLabel2(),
						"Inline_community",
						video,
						2);
		
		ImageView thumbnail = this.thumbnail;
		ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
		// The layout width and height are the resize target, so both must be fixed positive sizes.
		CommonUtils.requirePositiveSize(params);
		
		ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(video.imageUrl);
		request.resize(params.width, params.height);
		request.centerCrop();
		request.noFade();
		request.placeholder(2131231843);
		request.error(2131231843);
		// Transformations are added in this order, rounding before the overlay drawable.
		request.transform(new RoundedCornersTransformation(this.cornerRadius));
		request.transform(new DrawableOverlayTransformation(this.placeholder));
		request.into(thumbnail);
		
		TextView titleText = this.titleText;
		titleText.setText(titleText.getResources().getString(2132017445, video.title));
	}
	
	@Override
	public final void recycle() {
		((ImageLoaderImpl) this.imageLoader).loadInto(this.thumbnail);
	}
	
	@Override
	public final void onClick(View v) {
		ItemActionListener listener = this.clickListener;
		if (listener != null) {
			listener.onItemAction(v, this.video);
		}
	}
	
	@Override
	public final String getVideoId() {
		ContentEntry video = this.video;
		return video != null ? video.url : null;
	}
	
	@Override
	public final String getContentId() {
		VideoEntry video = this.video;
		return video != null ? video.provider : null;
	}
	
	@Override
	public final View lookupContainer(View view) {
		return (View) view.getParent();
	}
	
	@Override
	public final void onVisibilityChange(View view, boolean visible) {
		FeedItemEvent impression = this.impression;
		if (impression != null) {
			TrackingHub manager = this.visibilityManager;
			if (visible) {
				manager.sendCommand(impression);
			} else {
				manager.cancelCommand(impression);
			}
		}
	}
}
