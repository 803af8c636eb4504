/*
 * Binds one feed entry into a list row: it sets the title and description texts, picks an icon
 * rendering by content type, and routes row clicks to the listener by entry kind. bind stores the
 * entry and builds its impression event before drawing the icon, so later visibility callbacks
 * find both in place. onVisibilityChange sends or cancels that impression through the shared
 * TrackingHub and reports some content types to a FeedController. A click sends its own separate
 * event before dispatch. Subclasses change the icon and impression steps through the overridable
 * methods.
 */
package app.feed.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.view.ContainerDrawable;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Recyclable;

import app.error.MappingUtils;
import helper.IntValueHelper;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.article.adapter.FeedActionListener;
import app.ads2.ContentEntry;
import app.ads2.DailyTipEntryWrapper;
import app.ads2.TestScreeningEntry;
import app.ads2.VideoEntry;
import app.tracking4.FeedController;
import app.tracking4.FeedItemEvent;
import app.tracking4.FeedSection;
import app.tracking4.ModuleFeature;
import app.tracking4.TrackingHub;
import transformations.RoundedCornersTransformation;
import app.ui.widgets.TitledImageTarget;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;

import java.util.ArrayList;

public class FeedItemViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener, VisibilityListener, Recyclable, ContainerLocator {
	public final ImageView icon;
	public final TextView title;
	public final TextView subtitle;
	@Nullable
	public final FeedActionListener callbacks;
	/**
	 * Present only when callbacks exist, because it is keyed by the listener's getSubtitle2 and
	 * getLabel2 values. Without it trackVisibility does nothing.
	 */
	@Nullable
	public final FeedController screeningTracker;
	public final TrackingHub impressionTracker;
	public final ImageLoader imageLoader;

	/**
	 * Event built by the latest bind. It is null when that bind got no entry, and then visibility
	 * changes send nothing.
	 */
	@Nullable
	public ModuleFeature impression;
	@Nullable
	public ContentEntry item;
	/**
	 * Ancestor cached by lookupContainer. recycle clears it so a reused row looks it up again.
	 */
	@Nullable
	public View container;
	@NonNull
	public final String source;

	public FeedItemViewHolder(View itemView, @NonNull String source,
			@Nullable FeedActionListener callbacks, @NonNull ImageLoader imageLoader) {
		super(itemView);
		this.source = source;
		this.callbacks = callbacks;
		this.imageLoader = imageLoader;

		Context context = itemView.getContext();
		impressionTracker = TrackingHub.getInstance(context);
		screeningTracker = callbacks != null
				? FeedController.getOrCreate(context, callbacks.getSubtitle2(), callbacks.getLabel2()) : null;
		VisibilityTracker visibilityTracker = new VisibilityTracker(itemView, this);
		// The tracker got this holder as its container locator in its constructor.
		visibilityTracker.start();
		itemView.setOnClickListener(this);

		icon = itemView.findViewById(android.R.id.icon);
		title = itemView.findViewById(android.R.id.text1);
		subtitle = itemView.findViewById(android.R.id.text2);
	}

	@Nullable
	@Override
	public final View lookupContainer(View view) {
		// The ancestor search runs once and its result is reused until recycle resets the field.
		// If no ancestor with the hot_articles_card id is found, the field stays null and the
		// search repeats on the next call.
		if (container == null) {
			container = CommonUtils.findAncestorWithId(R.id.hot_articles_card, view);
		}
		return container;
	}

	public ModuleFeature createPreviewImpression(@Nullable String page,
			@Nullable String section, String module, ContentEntry item) {
		return new FeedItemEvent(page, section, module, item, 0);
	}

	public ModuleFeature createImpression(@Nullable String page,
			@Nullable String section, String module, @Nullable ContentEntry item) {
		return item != null ? new FeedItemEvent(page, section, module, item, 1) : null;
	}

	public void showImpression() {
		impressionTracker.sendCommand(impression);
	}

	public void hideImpression() {
		impressionTracker.cancelCommand(impression);
	}

	@Override
	public final void recycle() {
		((ImageLoaderImpl) imageLoader).loadInto(icon);
		container = null;
	}

	public final void bind(@Nullable ContentEntry content) {
		FeedActionListener callbacks = this.callbacks;
		item = content;
		// Page and section come from the listener and the module from the source string. This runs
		// before bindIcon, so a subclass override of createImpression has already run when the row
		// is drawn.
		impression = createImpression(callbacks == null ? null : callbacks.getSubtitle2(),
				callbacks == null ? null : callbacks.getLabel2(), source, content);
		bindIcon(content);
		if (title != null) {
			title.setText(content == null ? null : content.title);
		}
		if (subtitle != null) {
			subtitle.setText(content == null ? null : content.description);
		}
	}

	public void bindIcon(@Nullable ContentEntry content) {
		if (content == null) {
			((ImageLoaderImpl) imageLoader).loadInto(icon);
			icon.setImageDrawable(null);
			icon.setVisibility(View.GONE);
		} else {
			switch (content.contentType) {
				case 6: {
					TestScreeningEntry screening = (TestScreeningEntry) content;
					// An iconType of -1 hides the icon. Types 0, 1 and 2 each pick an image from
					// their own string array using the entry's title and description, and any
					// other value throws.
					if (screening.iconType == -1) {
						icon.setVisibility(View.GONE);
					} else {
						icon.setVisibility(View.VISIBLE);

						icon.setImageResource(R.drawable.baby_placeholder);

						Context context = icon.getContext();
						final String imageUrl;
						final String title;
						final String subtitle;

						switch (screening.iconType) {
							case 0: {
								imageUrl = app.consent2.CommonUtils.pickStringFromArray(R.array.feed_child_tests_image_list,
										context, screening.title, screening.description);
								title = context.getString(R.string.week_test_image_title);
								subtitle = context.getString(R.string.week_test_image_subtitle);
								break;
							}
							case 1: {
								imageUrl = app.consent2.CommonUtils.pickStringFromArray(R.array.feed_months_tests_image_list,
										context, screening.title, screening.description);
								title = context.getString(R.string.month_test_image_title);
								subtitle = context.getString(R.string.month_test_image_subtitle);
								break;
							}
							case 2: {
								imageUrl = app.consent2.CommonUtils.pickStringFromArray(R.array.feed_milestones_image_list,
										context, screening.title, screening.description);
								title = context.getString(R.string.milestone_image_title);
								// Milestones use the entry's own iconText as the subtitle instead
								// of a string resource.
								subtitle = screening.iconText;
								break;
							}
							default:
								throw new IllegalStateException(MappingUtils
										.concatIntAndString(screening.iconType,
												"Unknown icon type for: "));
						}
						final ViewGroup.LayoutParams lp = icon.getLayoutParams();
						CommonUtils.requirePositiveSize(lp);
						// The image target is made on every bind so it carries this bind's title
						// and subtitle, and it is stored on the view so it stays referenced.
						final TitledImageTarget target = new TitledImageTarget(icon, title, subtitle);
						// Keyed by the feed_child_tests_image_list id, so each bind replaces the
						// target stored by the previous one.
						icon.setTag(R.array.feed_child_tests_image_list, target);

						ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(imageUrl);
						request.error(R.drawable.baby_placeholder);
						request.resize(lp.width, lp.height);
						request.centerCrop();
						request.noFade();
						request.placeholder(R.drawable.baby_placeholder);
						request.into(target);
					}
					break;
				}
				case 1: {
					final Context context = icon.getContext();
					Drawable video = CommonUtils.getDrawableCompat(context, R.drawable.ic_video_type_16dp);

					// For a video entry, the type drawable gets the feed_item_video_layout_height
					// dimension as its width and keeps its ratio. For example, a 32 by 16 drawable
					// with a 48 pixel dimension gets bounds 48 by 24. A drawable without a
					// positive intrinsic size keeps its own bounds.
					final int width = video.getIntrinsicWidth();
					final int height = video.getIntrinsicHeight();

					if (width > 0 && height > 0) {
						final int vgt = context.getResources().getDimensionPixelSize(R.dimen.feed_item_video_layout_height);
						video.setBounds(0, 0, vgt, (int) (((float) vgt / ((float) width / height))));
					}

					video = new ContainerDrawable(video, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					icon.setVisibility(View.VISIBLE);
					icon.setImageDrawable(video);
					break;
				}
				default: {
					// Any other type shows the entry's imageUrl. A null or empty URL hides the
					// icon instead.
					if (TextUtils.isEmpty(content.imageUrl)) {
						((ImageLoaderImpl) imageLoader).loadInto(icon);
						icon.setVisibility(View.GONE);
					} else {
						icon.setVisibility(View.VISIBLE);
						bindImage(content);
					}
				}
			}
		}
	}

	public void bindImage(ContentEntry content) {
		final ViewGroup.LayoutParams lp = icon.getLayoutParams();
		CommonUtils.requirePositiveSize(lp);
		ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(content.imageUrl);
		request.resize(lp.width, lp.height);
		request.centerCrop();
		request.noFade();
		// The corner radius comes from hot_articles_card_image_corner. default_img serves as both
		// the placeholder and the error image.
		request.transform(new RoundedCornersTransformation(icon.getResources()
				.getDimension(R.dimen.hot_articles_card_image_corner)));
		request.error(R.drawable.default_img);
		request.placeholder(R.drawable.default_img);
		request.into(icon);
	}

	@Override
	public void onVisibilityChange(View v, boolean visible) {
		// Impression handling and section tracking are independent. Each runs only when its own
		// field is non-null.
		ModuleFeature event = impression;
		if (event != null) {
			if (visible) {
				showImpression();
			} else {
				hideImpression();
			}
		}

		ContentEntry item = this.item;
		if (item != null) {
			trackVisibility(visible, item);
		}
	}

	@Override
	public void onClick(View v) {
		FeedActionListener callbacks = this.callbacks;
		ContentEntry entry = item;
		if (callbacks != null && entry != null) {
			// The click event is sent before the listener runs. Nothing happens at all when
			// callbacks or item is null.
			trackClick(entry);
			// Content type 1 counts as a daily tip. A DailyTipEntryWrapper is unwrapped to its
			// source entry before being passed on.
			if (item.contentType == 1) {
				ContentEntry tip;
				if (item instanceof DailyTipEntryWrapper) {
					tip = ((DailyTipEntryWrapper) item).source;
				} else {
					tip = item;
				}
				callbacks.onDailyTipTap(v, tip);

			} else if (item instanceof VideoEntry) {
				// A video is opened as a one-element list starting at index 0.
				ArrayList<ContentEntry> list = new ArrayList<>(1);
				list.add(item);
				callbacks.onVideoClick(v, list, 0, false);
			} else {
				callbacks.onItemClick2(v, item);
			}
		}
	}

	public void trackClick(ContentEntry content) {
		FeedActionListener callbacks = this.callbacks;
		// Built with createPreviewImpression, which uses flag 0 where a bind impression uses 1. It
		// is sent right away instead of waiting for visibility.
		ModuleFeature event = createPreviewImpression(callbacks == null ? null : callbacks.getSubtitle2(),
				callbacks == null ? null : callbacks.getLabel2(), source, content);

		if (event != null) {
			impressionTracker.sendCommand(event);
		}
	}

	public void trackVisibility(boolean appeared, ContentEntry content) {
		final FeedController screeningTracker = this.screeningTracker;
		if (screeningTracker != null) {
			// Only indexes 1 and 5 are reported, as daily reads and as screenings. The appeared
			// flag is passed along unchanged.
			switch (IntValueHelper.toIndex(content.contentType)) {
				case 1:
					screeningTracker.refreshSection(FeedSection.DAILY_READS, appeared, content);
					break;
				case 5:
					screeningTracker.refreshSection(FeedSection.SCREENINGS, appeared, content);
					break;
			}
		}
	}
}
