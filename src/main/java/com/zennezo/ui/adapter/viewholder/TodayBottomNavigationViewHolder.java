/*
 * Binds a previous/next navigation footer for a screen id. bind asks MonthByMonthUtils for the
 * adjacent screen ids and shows a side only when its id is valid. Each shown side gets its title
 * and icon from the optional content wrapper, with the screen's own title as a fallback. Clicks on
 * either container go to the callback's bottom move methods. A VisibilityMeasurer with a 0.1
 * visible-area threshold reports reach of the bottom navigation to the feed scroll tracker when
 * tracking is allowed. The coordinator layout it measures against is cached until recycle clears
 * it.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.monthbymonth.NativeArticleContentWrapper;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.MonthByMonthUtils;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class TodayBottomNavigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ContainerLookup, VisibilityListener, Recyclable {
	public final VisibilityMeasurer visibilityMeasurer;
	public final FeedScrollTracker feedScrollTracker;

	@Nullable
	public final WeekByWeekBuilder.Callback callback;

	public final View nextContainer;
	public final ImageView nextIcon;
	public final TextView nextTitle;
	public final View prevContainer;
	public final ImageView prevIcon;
	public final TextView prevTitle;

	/**
	 * Filled lazily by lookupContainer and reset by recycle, so a reused holder searches its new
	 * parents again instead of keeping an old container.
	 */
	public View cachedContainer;

	public TodayBottomNavigationViewHolder(@NonNull View itemView, @Nullable WeekByWeekBuilder.Callback c) {
		super(itemView);
		callback = c;
		nextContainer = itemView.findViewById(R.id.container_next);
		nextIcon = itemView.findViewById(R.id.icon_next);
		nextTitle = itemView.findViewById(R.id.title_next);
		nextContainer.setOnClickListener(this);

		prevContainer = itemView.findViewById(R.id.container_prev);
		prevIcon = itemView.findViewById(R.id.icon_prev);
		prevTitle = itemView.findViewById(R.id.title_prev);
		prevContainer.setOnClickListener(this);

		// The tracker is keyed by the callback's section and screen; without a callback it stays
		// null, and onVisibilityChange checks for that before tracking.
		feedScrollTracker = c != null ? FeedScrollTracker.getInstance(itemView.getContext(), c.getSection(), c.getScreen()) : null;
		visibilityMeasurer = new VisibilityMeasurer(itemView, this);
		// A small threshold, 0.1, so reach is reported as soon as a little of the footer shows.
		visibilityMeasurer.setVisibleArea(0.1f);
		visibilityMeasurer.setVisibilityListener(this);
	}

	public final void loadIcon(ImageView imageView, String uri) {
		// A null or empty url clears the drawable, so a reused row does not keep the icon of its
		// previous binding.
		if (TextUtils.isEmpty(uri)) {
			imageView.setImageDrawable(null);
		} else {
			UIUtils.getImageLoader(imageView.getContext())
					.load(uri)
					.resizeDimen(R.dimen.my_pregnancy_bottom_nav_icon_size, R.dimen.my_pregnancy_bottom_nav_icon_size)
					.centerInside()
					.placeholder(R.drawable.placeholder_community_rect).into(imageView);
		}
	}

	/**
	 * Falls back to the title of the target screen id when the article title is null or empty.
	 */
	public final void setNavigationTitle(TextView view, String articleTitle, int srcId) {
		view.setText(TextUtils.isEmpty(articleTitle)
				? MonthByMonthUtils.getScreenTitle(view.getContext(), srcId) : articleTitle);
	}

	public void bind(@Nullable NativeArticleContentWrapper contentWrapper, int srcId) {
		int prevScreenId = MonthByMonthUtils.getPrevScreenId(srcId);
		// INVISIBLE keeps the side's layout space when there is no adjacent screen.
		prevContainer.setVisibility(MonthByMonthUtils.isValidScreenId(prevScreenId)
				? View.VISIBLE : View.INVISIBLE);
		// Title and icon are only refreshed for a shown side; a hidden side keeps whatever it last
		// displayed.
		if (prevContainer.getVisibility() == View.VISIBLE) {
			String prevArticleTitle = contentWrapper == null ? null : contentWrapper.getPrevScreenTitle();
			setNavigationTitle(prevTitle, prevArticleTitle, prevScreenId);
			loadIcon(prevIcon, contentWrapper == null ? null : contentWrapper.getPrevArticleIconUrl());
		}

		int nextScreenId = MonthByMonthUtils.getNextScreenId(srcId);
		nextContainer.setVisibility(MonthByMonthUtils.isValidScreenId(nextScreenId)
				? View.VISIBLE : View.INVISIBLE);
		if (nextContainer.getVisibility() == View.VISIBLE) {
			String nextArticleTitle = contentWrapper == null ? null : contentWrapper.getNextScreenTitle();
			setNavigationTitle(nextTitle, nextArticleTitle, nextScreenId);
			loadIcon(nextIcon, contentWrapper == null ? null : contentWrapper.getNextArticleIconUrl());
		}
	}

	@Override
	public View lookupContainer(View scrollView) {
		if (cachedContainer == null) {
			cachedContainer = UIUtils.findParentWithId(scrollView, R.id.coordinator_layout);
		}
		return cachedContainer;
	}

	@Override
	public void onClick(View v) {
		WeekByWeekBuilder.Callback c = callback;
		if (c == null) {
			return;
		}

		// Chooses the direction by view identity; clicks from any other view are ignored.
		if (v == nextContainer) {
			c.onMoveNextBottom();
		} else if (v == prevContainer) {
			c.onMovePreviousBottom();
		}
	}

	@Override
	public void onVisibilityChange(boolean visible) {
		if (feedScrollTracker != null
				&& callback != null
				&& callback.isTrackingAllowed()) {
			feedScrollTracker.trackScrollReach(
					FeedScrollTracker.Element.BOTTOM_NAVIGATION, visible);
		}
	}

	@Override
	public void recycle() {
		this.cachedContainer = null;
	}
}
