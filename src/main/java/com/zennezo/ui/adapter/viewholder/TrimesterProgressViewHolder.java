/*
 * Shows pregnancy progress: a TrimesterProgressBar set to the current week and a text with the
 * weeks left out of 40, or a fixed message once week reaches 40. bindView rebuilds only when the
 * week or trimester start time changes, and moves the bar only while the item counts as visible.
 * The VisibilityMeasurer starts at a 0.7 area threshold. On becoming visible it drops to 0.15 and
 * animates the bar to the stored week, then returns to 0.7 when hidden, and each change is tracked
 * as timeline reach. A click opens the trimester article url through the callback. The static
 * buildTrimesterDateRange formats the dates a trimester spans.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.ui.DeepTrimesterArticleActivity;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.animation.AnimationHandler;
import com.zennezo.ui.view.TrimesterProgressBar;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.WeekByWeekUtils;
import com.zennezo.utils.spans.FontSpan;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * View Holder for Trimester block.
 */

public class TrimesterProgressViewHolder extends RecyclerView.ViewHolder
		implements AnimationHandler, ContainerLookup, VisibilityListener, Recyclable, View.OnClickListener {
	public final TrimesterProgressBar progressBar;
	public final TextView progressText;

	@Nullable
	public final FeedScrollTracker feedScrollTracker;
	@Nullable
	public final WeekByWeekBuilder.Callback callback;
	public final VisibilityMeasurer visibilityMeasurer;

	/**
	 * Cached coordinator layout for lookupContainer, cleared by recycle.
	 */
	public View containerView;
	/**
	 * Last bound values, compared in bindView to skip identical rebinds; both start at zero.
	 */
	public long trimesterStartTime;
	public int week;

	public TrimesterProgressViewHolder(@NonNull View itemView, @Nullable WeekByWeekBuilder.Callback c) {
		super(itemView);

		feedScrollTracker = c != null ? FeedScrollTracker.getInstance(itemView.getContext(), c.getSection(), c.getScreen()) : null;
		callback = c;
		progressBar = itemView.findViewById(R.id.trimester_bar);
		progressText = itemView.findViewById(R.id.trimester_bar_text);
		visibilityMeasurer = new VisibilityMeasurer(itemView, this);
		// Needs 0.7 of the item on screen before it first counts as visible.
		visibilityMeasurer.setVisibleArea(0.7f);
		visibilityMeasurer.setVisibilityListener(this);

		itemView.setOnClickListener(this);
	}

	@NonNull
	public static String buildTrimesterDateRange(@NonNull Resources res,
												  @NonNull PregnancyController pregnancyController,
												  @NonNull SimpleDateFormat dateFormat,
												  Calendar lastModifiedCalendar,
												  int trimesterStartWeek,
												  int trimesterEndWeek,
												  boolean ignoreLastDay) {
		// Weeks become day offsets: start week 14 gives day 98; end week 27 with ignoreLastDay
		// gives 27 * 7 - 1 = 188.
		int trimesterStartDay = trimesterStartWeek * 7;
		// The end day is capped at 294, which is 42 * 7; end week 43 would give 301 and is cut to
		// 294.
		int trimesterEndDay = Math.min(
				294,
				trimesterEndWeek * 7 - (ignoreLastDay ? 1 : 0));
		String dateRange;
		// Equal start and end days, such as start week 42 and end week 42 without ignoreLastDay
		// (294 and 294), give one date instead of a range.
		if (trimesterStartDay != trimesterEndDay) {
			dateRange = res.getString(R.string.trimester_date_range_fmt,
					dateFormat.format(WeekByWeekUtils.getDateForPregnancyPassedDays(
							lastModifiedCalendar,
							pregnancyController,
							trimesterStartDay)),
					dateFormat.format(WeekByWeekUtils.getDateForPregnancyPassedDays(
							lastModifiedCalendar,
							pregnancyController,
							trimesterEndDay)));
		} else {
			dateRange = dateFormat.format(WeekByWeekUtils.getDateForPregnancyPassedDays(
					lastModifiedCalendar,
					pregnancyController,
					trimesterStartDay));
		}
		return dateRange;
	}

	public final void setProgressText(TextView progressText, int week) {
		Resources res = progressText.getResources();
		SpannableString text;
		// Week 32 gives 8 weeks to go, and the plural text is chosen for 8.
		int weeksToGo = (40 - week);
		if (weeksToGo > 0) {
			CharSequence weekToStyle = String.valueOf(weeksToGo);
			CharSequence remainingWeeks = res
					.getQuantityString(
							R.plurals.trimester_bar_text_weeks_to_go,
							weeksToGo,
							weeksToGo);
			text = SpannableString.valueOf(remainingWeeks);
			// Bolds only the first characters, as many as the number has digits (one for 8, two
			// for 12), so the plural text must begin with the number.
			text.setSpan(new FontSpan(progressText.getContext(), R.font.montserrat_bold), 0, weekToStyle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			// Weeks 40 and above, where weeksToGo is zero or negative, show the fixed message,
			// bold over its whole length.
			CharSequence pregnancyFinished = res.getString(R.string.trimester_bar_text_any_day_now);
			text = SpannableString.valueOf(pregnancyFinished);
			text.setSpan(new FontSpan(progressText.getContext(), R.font.montserrat_bold), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		progressText.setText(text);
	}

	public void bindView(long trimesterStartTime, int week) {
		// Animates the bar by default.
		bindView(trimesterStartTime, week, true);
	}

	@Override
	public View lookupContainer(View scrollView) {
		if (containerView == null) {
			containerView = UIUtils.findParentWithId(scrollView, R.id.coordinator_layout);
		}
		return containerView;
	}

	@Override
	public void onClick(View v) {
		WeekByWeekBuilder.Callback cb = callback;
		if (cb == null) {
			return;
		}
		// The trimester comes from the stored week; an empty url means the click does nothing and
		// is not tracked.
		String url = DeepTrimesterArticleActivity.getTrimesterUrl(PregnancyController.getPregnancyTrimester(week));
		if (!TextUtils.isEmpty(url)) {
			if (cb.isTrackingAllowed()) {
				cb.trackTrimesterClick();
			}
			cb.onContentUrlClick(v, url);
		}
	}

	@Override
	public void onVisibilityChange(boolean visible) {
		if (visible) {
			// Once visible, only 0.15 of the item must stay on screen for it to remain visible,
			// and the bar catches up to a week that bindView skipped while hidden.
			visibilityMeasurer.setVisibleArea(0.15f);
			updateWeekBar(week, true);
		} else {
			// Back to the stricter 0.7 threshold for the next appearance.
			visibilityMeasurer.setVisibleArea(0.7f);
		}
		if (feedScrollTracker != null
				&& callback != null
				&& callback.isTrackingAllowed()) {
			feedScrollTracker.trackScrollReach(
					FeedScrollTracker.Element.TIMELINE,
					visible);
		}
	}

	public void bindView(long trimesterStartTime, int week, boolean animate) {
		// Rebinding the same week and start time does nothing, so the bar animation is not
		// restarted.
		if (this.week != week
				|| this.trimesterStartTime != trimesterStartTime) {
			this.trimesterStartTime = trimesterStartTime;
			this.week = week;
			setProgressText(progressText, week);

			// Update the bar only while the item is visible.
			if (visibilityMeasurer.isVisible()) {
				updateWeekBar(week, animate);
			}
		}
	}

	public final void updateWeekBar(int week, boolean animated) {
		progressBar.setWeek(week, animated);
	}

	public int getWeek() {
		return week;
	}

	@Override
	public void recycle() {
		containerView = null;
	}
}
