/*
 * Shows the previous-week and next-week links at the bottom of a weekly pregnancy page, each with
 * a title and a baby-size icon. bind decides which link is visible from the week number and picks
 * icon URLs from the category for the given position. loadIconWithFallback loads each icon with
 * Picasso and passes a fallback image URL to IconFallbackCallback. Clicks go to the callback's
 * next or previous handler, and the VisibilityMeasurer reports the row's visibility to
 * FeedScrollTracker when tracking is allowed.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;
import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.BabySizeWeekInfo;
import com.zennezo.content.model.babysize.Category;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.BabySizeUtils;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.WeekByWeekUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class WeeklyBottomNavigationViewHolder
		extends RecyclerView.ViewHolder
		implements View.OnClickListener, ContainerLookup, VisibilityListener, Recyclable {
	/**
	 * Id of the ancestor that lookupContainer searches for and caches in container.
	 */
	@IdRes
	private static final int COORDINATOR_LAYOUT_ID = R.id.coordinator_layout;

	public final View nextContainer;
	public final ImageView nextIcon;
	public final TextView nextTitle;

	public final View prevContainer;
	public final ImageView prevIcon;
	public final TextView prevTitle;

	public final VisibilityMeasurer visibilityMeasurer;

	@Nullable
	public final WeekByWeekBuilder.Callback callback;

	/**
	 * Null when no callback is given, and onVisibilityChange then does nothing.
	 */
	public final FeedScrollTracker scrollTracker;
	public View container;

	public WeeklyBottomNavigationViewHolder(@NonNull View itemView,
	                                        @Nullable WeekByWeekBuilder.Callback callback) {
		super(itemView);
		this.callback = callback;
		nextContainer = itemView.findViewById(R.id.container_next);
		nextIcon = itemView.findViewById(R.id.icon_next);
		nextTitle = itemView.findViewById(R.id.title_next);
		nextContainer.setOnClickListener(this);
		prevContainer = itemView.findViewById(R.id.container_prev);
		prevIcon = itemView.findViewById(R.id.icon_prev);
		prevTitle = itemView.findViewById(R.id.title_prev);
		prevContainer.setOnClickListener(this);
		scrollTracker = callback != null ?
				FeedScrollTracker.getInstance(
						itemView.getContext(), callback.getSection(), callback.getScreen()) : null;
		visibilityMeasurer = new VisibilityMeasurer(itemView, this);
		visibilityMeasurer.setVisibleArea(0.1f);
		visibilityMeasurer.setVisibilityListener(this);
	}

	public void bind(BabySizeWeekInfo weekInfo,
	                 @NonNull String position, int week) {
		BabySize prevSize = weekInfo == null ? null : weekInfo.getPrevBabySize();

		// Week 1 has no earlier week, so the previous link is hidden. INVISIBLE, unlike GONE,
		// keeps its space so the next link does not move. For week 5 the previous link reads week
		// 4.
		if (week > 1) {
			int prevWeek = week - 1;
			prevContainer.setVisibility(View.VISIBLE);
			prevTitle.setText(prevTitle.getResources().getString(R.string.my_pregnancy_title_week_fmt_long, prevWeek));
			loadIconWithFallback(prevIcon, getCategoryIconUrl(prevSize, position), position, prevWeek);
		} else {
			prevContainer.setVisibility(View.INVISIBLE);
		}
		BabySize nextSize = weekInfo == null ? null : weekInfo.getNextBabySize();
		// Week 42 is the last week that shows a next link. Week 41 links to 42, and from week 42
		// the link is hidden.
		if (week < 42) {
			int nextWeek = week + 1;
			nextContainer.setVisibility(View.VISIBLE);
			nextTitle.setText(nextTitle.getResources().getString(R.string.my_pregnancy_title_week_fmt_long, nextWeek));
			loadIconWithFallback(nextIcon, getCategoryIconUrl(nextSize, position), position, nextWeek);
		} else {
			nextContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Gives null when there is no baby size or no category matches the position.
	 * loadIconWithFallback then uses the fallback image.
	 */
	public final String getCategoryIconUrl(BabySize babySize, String position) {
		if (babySize != null) {
			Category category = BabySizeUtils.getCategory(babySize, position);
			return category != null ? category.getIconUrl() : null;
		} else {
			return null;
		}
	}

	public final void loadIconWithFallback(@NonNull ImageView icon, @Nullable String iconUrl, @Nullable String position, int articleWeek) {
		String fallbackEndPathUrl = WeekByWeekUtils.getBabySizeImageFallbackUri(position, articleWeek).toString();
		// With no category URL, the fallback becomes the main request. The callback then gets null
		// instead of the same URL a second time.
		if (TextUtils.isEmpty(iconUrl)) {
			iconUrl = fallbackEndPathUrl;
			fallbackEndPathUrl = null;
		}
		loadIcon(icon, iconUrl).into(icon, new IconFallbackCallback(icon, fallbackEndPathUrl));
	}

	@NonNull
	public static RequestCreator loadIcon(@NonNull ImageView icon, @NonNull String iconUrl) {
		// Picasso request that resizes the image to the bottom-nav icon size on both sides and
		// fits it inside with centerInside, keeping the aspect ratio.
		return UIUtils.getImageLoader(icon.getContext())
				.load(iconUrl)
				.resizeDimen(R.dimen.my_pregnancy_bottom_nav_icon_size, R.dimen.my_pregnancy_bottom_nav_icon_size)
				.centerInside();
	}

	@Override
	public View lookupContainer(View view) {
		// The container lookup is cached until recycle clears it, so a reused holder searches its
		// new hierarchy.
		if (container == null) {
			container = UIUtils.findParentWithId(view, COORDINATOR_LAYOUT_ID);
		}
		return container;
	}

	@Override
	public void onClick(View v) {
		// With no callback the links do nothing. Clicks on views other than the two containers are
		// ignored.
		if (callback == null) {
			return;
		}
		if (v == nextContainer) {
			callback.onMoveNextBottom();
		} else if (v == prevContainer) {
			callback.onMovePreviousBottom();
		}
	}

	@Override
	public void onVisibilityChange(boolean becomeVisible) {
		if (scrollTracker != null && callback != null && callback.isTrackingAllowed()) {
			scrollTracker.trackScrollReach(FeedScrollTracker.Element.BOTTOM_NAVIGATION, becomeVisible);
		}
	}

	/**
	 * When the FallbackCallback base class calls onLoadFallback, the stored fallback URL is loaded
	 * into the same ImageView with the same size settings, and no further fallback is attached.
	 */
	public static class IconFallbackCallback extends FallbackCallback<ImageView, String> {

		public IconFallbackCallback(ImageView target, String fallbackEndPathUrl) {
			super(target, fallbackEndPathUrl);
		}

		@Override
		public void onLoadFallback(ImageView target, String fallbackEndPathUrl) {
			loadIcon(target, fallbackEndPathUrl).into(target);
		}
	}

	@Override
	public void recycle() {
		container = null;
	}
}
