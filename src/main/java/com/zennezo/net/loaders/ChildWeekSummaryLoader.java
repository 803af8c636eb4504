/*
 * Loads the child week summary article for one screen and turns it into a content adapter with
 * month, week, personalized text and the daily tips unlocked so far. onSuccess wraps the article,
 * builds the tips from the cleared count and the start and request times, personalizes them for
 * the account's child and attaches them to the adapter. buildDailyTips passes one Calendar through
 * its helpers, and each helper overwrites it, so the order in which dates are read from it
 * matters. By default the background load is padded to take at least 500 ms.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.monthbymonth.NativeArticleContentWrapper;
import com.zennezo.content.model.monthbymonth.NativeArticleContentWrapperFactory;
import com.zennezo.net.commands.GetArticleCommand;
import com.zennezo.net.commands.GetChildWeekSummaryCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.ui.adapter.viewholder.PersonalizationState;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.DailyTipUtils;
import com.zennezo.utils.HtmlUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.MonthByMonthUtils;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChildWeekSummaryLoader
		extends AbstractExecutorAsyncLoader<NativeArticleContentWrapper> {
	public final Account account;
	public final int screenId;
	/**
	 * Passed to buildDailyTips as the number of cleared tips. The constructor fills it from its
	 * gestationalAge argument.
	 */
	public final int dailyTipCount;
	public final long startDate;
	/**
	 * Fixed when the loader is constructed, so the end-of-screen check uses that moment, not the
	 * time the load actually runs.
	 */
	public final long requestTime;
	/**
	 * Read by loadInBackground on the loading thread to choose the padded path.
	 */
	public boolean enforceMinDelay;

	/**
	 * Tips are shown for months below 2, or for later months only when the article has at least 30
	 * tips. For example, month 3 with 29 tips gets none.
	 */
	@VisibleForTesting
	public static boolean isDailyTipsEnabled(int screenId, int dailyTipsCount) {
		return MonthByMonthUtils.getMonth(screenId) < 2 || dailyTipsCount >= 30;
	}

	/**
	 * Moves the calendar to one day after requestTime and compares the screen computed for that
	 * day from startDate with this loader's screen. The passed calendar is overwritten, so callers
	 * must read any date they need from it first.
	 */
	public final boolean isEndOfScreen(@NonNull Calendar calendar, long startDate, long requestTime) {
		calendar.setTimeInMillis(requestTime);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		// Whether tomorrow still belongs to the current screen.
		long tomorrow = calendar.getTimeInMillis();
		return MonthByMonthUtils.getScreenId(
				new PregnancyController(startDate, tomorrow)) == screenId;
	}

	/**
	 * Picks the suffix resource for a day of month. 11, 12 and 13 take the th string. Otherwise
	 * the last digit decides: 1 and 21 take st, 2 and 22 take nd, 3 and 23 take rd, and every
	 * other day takes th.
	 */
	@NonNull
	public static String getOrdinalSuffix(@NonNull Context context, int date) {
		int resId;
		if (date < 11 || date > 13) {
			switch (date % 10) {
				case 1:
					resId = R.string.st;
					break;
				case 2:
					resId = R.string.nd;
					break;
				case 3:
					resId = R.string.rd;
					break;
				default:
					resId = R.string.th;
					break;
			}
		} else {
			resId = R.string.th;
		}
		return context.getString(resId);
	}

	@NonNull
	public static String buildScreenLockedDescription(@NonNull Context context,
	                                                   @NonNull SimpleDateFormat fmt,
	                                                   @NonNull Calendar calendar,
	                                                   long startDate) {
		// Overwrites the caller's calendar to read the day of month of startDate.
		calendar.setTimeInMillis(startDate);
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		// The format receives the month text from fmt, the day number and its suffix.
		return context.getString(R.string.daily_tip_description_screen_locked_fmt,
				fmt.format(startDate), date, getOrdinalSuffix(context, date));
	}

	public static void applyDayLockedText(@NonNull Context context,
	                                       @NonNull DailyTipEntryWrapper dailyTip) {
		dailyTip.setTitle(
				context.getString(R.string.daily_tip_title_day_locked));
		dailyTip.setDescription(
				context.getString(R.string.daily_tip_description_day_locked));
	}

	/**
	 * Used for the placeholder shown when no tip of the screen has been cleared yet. The
	 * description names the date passed as startDate.
	 */
	public static void applyScreenLockedText(@NonNull Context context,
	                                          @NonNull Calendar calendar,
	                                          long startDate,
	                                          @NonNull DailyTipEntryWrapper dailyTip) {
		dailyTip.setTitle(
				context.getString(R.string.daily_tip_title_screen_locked));
		dailyTip.setDescription(
				buildScreenLockedDescription(context,
						new SimpleDateFormat("MMMM", Locale.getDefault()),
						calendar,
						startDate));
	}

	@NonNull
	public final List<DailyTipEntryWrapper> buildDailyTips(@NonNull Context context,
	                                                  @NonNull NativeArticleContentWrapper contentAdapter,
	                                                  long startDate,
	                                                  long requestTime,
	                                                  int clearedDailyTipCount) {
		final int screenId = this.screenId;

		Calendar calendar = Calendar.getInstance();

		// Disabled screens return an empty list before any calendar work is done.
		if (!isDailyTipsEnabled(screenId, contentAdapter.getDailyTipsCount())) {
			return Collections.emptyList();
		}

		// Build the list of daily tips available so far.
		if (clearedDailyTipCount > 0) {
			// The cleared count is also the last day number to build, so days run from 1 through
			// that count.
			final int lastDayOfScreen = clearedDailyTipCount;

			// Set the screen start date.
			MonthByMonthUtils.setScreenStartDate(calendar, screenId, startDate);

			@SuppressWarnings("UnnecessaryLocalVariable")
			int firstDay = 1;
			// The capacity leaves room for the optional locked placeholder appended after the
			// loop.
			List<DailyTipEntryWrapper> dailyTips = new ArrayList<>(clearedDailyTipCount + 1);
			for (int i = firstDay; i <= lastDayOfScreen; ++i) {
				// Days without a tip are skipped, but the calendar still advances below, so each
				// tip keeps the date of its own day. With a count of 3 and day 2 missing, the two
				// tips are dated at the screen start and at start plus two days.
				PregnancyFeed.Entry e = contentAdapter.getDailyTip(i);
				if (e != null) {
					// Link and guid are both set to the remote URL for this screen and day number.
					String url = DailyTipUtils.generateChildUrlRemote(screenId, i);
					e.setLink(url);
					e.setGuid(url);
					DailyTipEntryWrapper dailyTip = new DailyTipEntryWrapper(e);
					dailyTip.setPublishDate(calendar.getTimeInMillis());
					dailyTips.add(dailyTip);
				}
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			// Read before isEndOfScreen resets the calendar. It is the day after the last built
			// day, for example screen start plus 3 days for a count of 3.
			long backgroundDate = calendar.getTimeInMillis();
			// A day-locked placeholder dated on that next day is added only when the day after
			// requestTime still falls within this screen.
			if (isEndOfScreen(calendar, startDate, requestTime)) {
				DailyTipEntryWrapper dailyTip = new DailyTipEntryWrapper(
						new PregnancyFeed.Entry(ContentType.DAILY_TIP).setGuid("a"));
				dailyTip.setPublishDate(backgroundDate);
				applyDayLockedText(context, dailyTip);
				dailyTips.add(dailyTip);
			}
			return dailyTips;
		} else if (screenId != MonthByMonthUtils.INVALID_SCREEN_ID) {
			// No daily tips are available yet, build a locked placeholder tip.
			MonthByMonthUtils.setScreenStartDate(calendar, screenId, startDate);
			// Reached when the cleared count is zero or negative. The single placeholder is dated
			// at the screen start.
			DailyTipEntryWrapper dailyTip = new DailyTipEntryWrapper(
					new PregnancyFeed.Entry(ContentType.DAILY_TIP).setGuid("b"));
			long backgroundDate = calendar.getTimeInMillis();
			dailyTip.setPublishDate(backgroundDate);
			// backgroundDate goes in as the date instead of the startDate argument, so the
			// description names the screen start's month and day.
			applyScreenLockedText(context, calendar, backgroundDate, dailyTip);
			return Collections.singletonList(dailyTip);
		} else {
			// An invalid screen with nothing cleared yields no tips.
			return Collections.emptyList();
		}
	}

	public ChildWeekSummaryLoader(@NonNull Context context,
	                              @Nullable Account account,
	                              int screenId,
	                              int gestationalAge,
	                              long startDate) {
		super(context);
		this.account = account;
		this.screenId = screenId;
		this.dailyTipCount = gestationalAge;
		this.startDate = startDate;
		requestTime = System.currentTimeMillis();
		setPrettyErrorsEnabled(true);
		// The minimum delay starts enabled, and setEnforceMinDelay can turn it off before the load
		// runs.
		setEnforceMinDelay(true);
	}

	/**
	 * Does nothing unless personalization is enabled for the account's child. The article
	 * description gets the child's name and gender. Each tip's title and plain-text description
	 * get the gender only and are stored through the personalized setters.
	 */
	public final void personalizeContent(NativeArticleContentWrapper contentAdapter,
	                                List<DailyTipEntryWrapper> dailyTips) {
		Context context = getContext();
		PersonalizationState ps = PersonalizationState.getChildInstance(
				context, AccountManagerHelper.getAccountInfo(context, account));
		if (ps.isPersonalizationEnabled()) {
			contentAdapter.setDescription(BabyTextPersonalizationUtils.personalizeTextNameGender(
					contentAdapter.getDescription(), ps.getBabyName(), ps.getBabyGender(), null).toString());
			// Personalize daily tips
			for (DailyTipEntryWrapper dt : dailyTips) {
				dt.setPersonalizedTitle(BabyTextPersonalizationUtils.personalizeTextGender(
						dt.getTitle(), ps.getBabyGender()));
				dt.setPersonalizedDescription(BabyTextPersonalizationUtils.personalizeTextGender(
						HtmlUtils.toPlainText(dt.getDescription()), ps.getBabyGender()));
			}
		}
	}

	@NonNull
	@Override
	public LoaderResponse<NativeArticleContentWrapper> onSuccess(@NonNull Bundle data) {
		NativeArticleContentWrapper contentAdapter = NativeArticleContentWrapperFactory
				.getContentAdapter(GetArticleCommand.getEntry(data), screenId);

		// Month and week are derived from the screen id before the tips are built.
		contentAdapter.setMonth(MonthByMonthUtils.getMonth(screenId));
		contentAdapter.setWeek(MonthByMonthUtils.getWeek(screenId));

		// dailyTipCount is the cleared count, so it decides how many days are unlocked.
		List<DailyTipEntryWrapper> dailyTips = buildDailyTips(
				getContext(),
				contentAdapter,
				startDate,
				requestTime,
				dailyTipCount);

		personalizeContent(contentAdapter, dailyTips);

		// The list attached here holds the same tip objects that personalizeContent just updated.
		NativeArticleContentWrapperFactory.setUnlockedDailyTips(contentAdapter, dailyTips);

		return new LoaderResponse<>(contentAdapter);
	}

	@NonNull
	@Override
	public ServiceCommand onSubmitCommand(@NonNull Context context) {
		return new GetChildWeekSummaryCommand(context, account, screenId);
	}

	public final void setEnforceMinDelay(boolean enforceMinDelay) {
		this.enforceMinDelay = enforceMinDelay;
	}

	@Override
	public LoaderResponse<NativeArticleContentWrapper> loadInBackground() {
		return enforceMinDelay ? loadInBackgroundWithDelay() : super.loadInBackground();
	}

	/**
	 * Times the base load and sleeps for the rest of 500 ms. A load that took 120 ms sleeps 380
	 * ms, and one that took 500 ms or more returns at once.
	 */
	public final LoaderResponse<NativeArticleContentWrapper> loadInBackgroundWithDelay() {
		long startTime = System.currentTimeMillis();
		LoaderResponse<NativeArticleContentWrapper> wrapper = super.loadInBackground();
		long diff = System.currentTimeMillis() - startTime;
		// Make sure the execution takes at least 500ms.
		final long minInterval = 500L;
		if (diff < minInterval) {
			long delay = minInterval - diff;
			// The range check skips sleeping when diff is negative, for example after the wall
			// clock moves back, because the delay would then exceed 500 ms.
			if (delay > 0L && delay <= minInterval) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// An interrupted sleep is only logged, and the loaded response is still
					// returned.
					Log.e("PregnancyWeekSummaryLoader2", "execution delay failed", e);
				}
			}
		}
		return wrapper;
	}
}
