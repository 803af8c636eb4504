/*
 * Displays a WidgetLinkItem as a title and a circular image, and sends the item's anchor link to
 * the listener when the root is clicked. Image loading goes through ImageLoadingHelper, which
 * turns each url into a CircleIconLoadAction, an action that depends on the image view's size.
 * That action loads the url resized to the view's width and height, centre-cropped, with a circle
 * overlay transform and the circle placeholder. Items without an image url bind null to the helper
 * and show the placeholder directly.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.fragment.dialogs.OnTopicCollectionItemClickListener;
import com.zennezo.utils.CircleIconOverlayImageTransformation;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.ViewSizeDependentAction;
import com.qualalia.view.R;

public class TopicCollectionItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	@NonNull
	public final ViewGroup rootView;
	@NonNull
	public final ImageView imageView;
	@NonNull
	public final TextView titleView;

	@NonNull
	public final OnTopicCollectionItemClickListener clickListener;

	/**
	 * Tied to the lifecycle provider and the image view; it creates the loading request for each
	 * bound url through onCreateImageLoadingRequest.
	 */
	public final DeferredImageLoadingHelper<ImageView,String> imageLoader;

	/**
	 * Set by bind and read by onClick, so a click needs a prior bind.
	 */
	public WidgetLinkItem widgetItem;

	public TopicCollectionItemViewHolder(@NonNull View itemView, @NonNull ViewLifecycleProvider lifecycleProvider, @NonNull OnTopicCollectionItemClickListener listener) {
		super(itemView);
		this.clickListener = listener;
		this.rootView = itemView.findViewById(R.id.root);
		this.titleView = itemView.findViewById(R.id.title);
		this.imageView = itemView.findViewById(R.id.image);
		this.imageLoader = new ImageLoadingHelper(lifecycleProvider, imageView);
		rootView.setOnClickListener(this);
	}

	public final void bindImage(@NonNull WidgetLinkItem entry) {
		String imageUrl = entry.getImageUrl();
		// An empty or null url never reaches the loading action; the placeholder drawable is set
		// here instead.
		if (!TextUtils.isEmpty(imageUrl)) {
			imageLoader.bind(imageUrl);
		} else {
			imageLoader.bind(null);
			imageView.setImageResource(R.drawable.placeholder_circle);
		}
	}

	public void bind(@NonNull WidgetLinkItem entry) {
		widgetItem = entry;
		bindImage(entry);
		titleView.setText(entry.getTitle());
	}

	@Override
	public void onClick(View v) {
		this.clickListener.onTopicCollectionItemClick(this.widgetItem.getAnchorLink());
	}

	public static class CircleIconLoadAction extends ViewSizeDependentAction<ImageView> {
		public final String imageUrl;

		public CircleIconLoadAction(@NonNull ImageView target, @NonNull String imageUrl) {
			super(target);
			this.imageUrl = imageUrl;
		}

		@Override
		public void execute(@NonNull ImageView imageView) {
			final Context context = imageView.getContext();
			// The request is sized from the view's current width and height; onlyScaleDown leaves
			// images smaller than that at their own size.
			final int targetWidth = imageView.getWidth();
			final int targetHeight = imageView.getHeight();
			UIUtils.getImageLoader(context)
				.load(imageUrl)
				.placeholder(R.drawable.placeholder_circle)
				.transform(new CircleIconOverlayImageTransformation(null))
				.resize(targetWidth, targetHeight)
				.centerCrop()
				.onlyScaleDown()
				.noFade()
				.into(imageView);
		}
	}

	public static class ImageLoadingHelper extends SimpleDeferredImageLoadingHelper<ImageView,String> {
		public ImageLoadingHelper(ViewLifecycleProvider lifecycleProvider, ImageView imageView) {
			super(lifecycleProvider, imageView, R.id.root);
		}

		@NonNull
		@Override
		public ViewSizeDependentAction<?> onCreateImageLoadingRequest(@NonNull ImageView target, @NonNull String arg) {
			// Each non-empty url gets a new circle action for the given target.
			return new CircleIconLoadAction(target, arg);
		}
	}

}
