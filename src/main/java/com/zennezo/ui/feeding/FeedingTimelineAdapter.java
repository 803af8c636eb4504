/*
 * Builds the rows of a RecyclerView timeline from paged activity records. createHeaders and
 * createItems produce the top rows. addItems walks each loaded activity, maps its type to a row
 * and, whenever the day changes, inserts a day header, preceded by a gap header for days with no
 * entries; a pending ad row, when one is set, goes after the first day's entries. Week boundaries
 * held in boundaries, in the layout computeWeekRanges builds, let indexForTimestamp, exactIndexOf
 * and rangeToIndices turn a day or a range into 1-based week indices stored on each date header.
 * onCreateViewHolder and onBindViewHolder map the integer view types to holders and fill them,
 * while calendar, dayStamps and headerStamps are mutable state shared by the build methods and
 * rewritten on every rebuild.
 */
package com.zennezo.ui.feeding;

import app.feed.ui.WeeksToGoViewHolder;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zennezo.R;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.BannerAdRequest;
import com.zennezo.ad.NativeAdFactory;
import com.zennezo.ad.viewholders.BannerAdsViewHolder;
import com.zennezo.ad.viewholders.BannerNativeDesignAdsViewHolder;
import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.ui.ViewClickDispatcher;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.MiscHelpers;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;
import com.zennezo.utils.PregnancyWeek;
import com.zennezo.utils.Recyclable;

import app.activity.Activity2;
import app.activity.BottleActivity2;
import app.activity.MediaActivity;
import app.adapter2.AttachListener;
import app.adapter2.ComparableItem;
import app.adapter2.PregnancyModeAdapter;
import app.adapter2.SectionedAdapter;
import app.adapter2.ValueItem;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;
import app.breastfeeding.Target;
import entries.ProgressEntry;
import entries.TypedEntry;
import app.error.MappingUtils;
import app.forms.SwitchComparator;
import app.feed.ui.ActivityIconHolder;
import app.feed.ui.BaseItemHolder;
import app.feed.ui.CalendarDayViewHolder;
import app.feed.ui.DateItemHolder;
import app.feed.ui.EmptyViewHolder;
import app.feed.ui.MeasurementViewHolder;
import app.feed.ui.MediaViewHolder;
import app.feed.ui.TextHolder2;
import app.imageloader.ImageLoader;
import android.util.Pair;
import app.feed.model.FeedPageCache;

import com.lansano.otpublishers.headless.Internal.Helper.b_2;
import com.lansano.otpublishers.headless.Internal.Network.f_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class FeedingTimelineAdapter extends SectionedAdapter {
	/**
	 * Identity sentinel for pendingToken meaning no ad is waiting; the checks compare by
	 * reference, so a null token still passes them, and addAdItem then adds nothing for it.
	 */
	public static final Object EMPTY_TOKEN = new Object();
	/**
	 * Initial boundaries: first and last entries are both Long.MIN_VALUE, so indexForTimestamp
	 * gives -1 for every other timestamp; computeWeekRanges also returns this when the range opens
	 * before the start date.
	 */
	public static final long[] EMPTY_RANGE = {Long.MIN_VALUE,	Long.MIN_VALUE};
	public static final Comparator REVERSE_ORDER = Collections.reverseOrder(new SwitchComparator(26));

	public final ImageLoader imageLoader;
	public final LayoutInflater inflater;
	public final NativeAdStrategy adStrategy;
	public final JournalTimelineCallbacks contentProvider;
	public final JournalDateRangeCallbacks adsProvider;
	public final f_2 cache;
	/**
	 * Created only when no native ad strategy is given; banner rows of view type 6 bind with it.
	 */
	public final BannerAdsViewHolder.StatePool statePool;

	/**
	 * Day starts recorded during a build: createHeaders leaves only today's start, while addItems
	 * records each gap header's first day and each day header's day in row order.
	 */
	public final ArrayList<Long> dayStamps;
	/**
	 * Only the first days of gap headers from addItems; subtracting its size from the size of
	 * dayStamps counts the plain day headers added so far, which decides where the pending ad
	 * goes.
	 */
	public final ArrayList<Long> headerStamps;
	/**
	 * Scratch calendar reused by startOfDay and addItems; every use sets its time first.
	 */
	public final Calendar calendar;

	/**
	 * When non-zero, createItems adds a FeedingItemKey header row and addItems hands this value as
	 * label index to rows of view types 3 and 4.
	 */
	public int headerCount2 = 0;
	public Target headerItem2;
	/**
	 * Ascending pairs of start-of-day and end-of-day timestamps, one pair per week. The lookup
	 * methods read its first and last entries, so it must not be empty.
	 */
	public long[] boundaries = EMPTY_RANGE;

	/**
	 * An AbstractAdEntry or BannerAdRequest here becomes an ad row; EMPTY_TOKEN means none.
	 */
	public Object pendingToken;

	/**
	 * closeListener, clickHandler, dateListener and headerListener are read when holders are
	 * created, and headerDecorator when the calendar bar binds, so set them before the list first
	 * shows; holders already created keep the values they got.
	 */
	public JournalActionListener closeListener;
	public ViewClickDispatcher clickHandler;
	public JournalActionListener dateListener;
	public JournalActionListener headerListener;
	public JournalHistoryTimelineFragment headerDecorator;

	/**
	 * addItems divides an entry's index by this to get a header's position and createHeaders
	 * divides 1 by it, so it must not be zero.
	 */
	public int dayStride;
	/**
	 * createFooters compares the last loaded page number against this.
	 */
	public int minDayIndex;

	public DFPAdEntry dataSource;

	/**
	 * Copied into every ProgressEntry as the reference value and time that measurement rows
	 * compare against.
	 */
	public double latestValue = 0.0;
	public long latestTime = 0;

	/**
	 * Selected date range; Long.MIN_VALUE at either end means that bound is unset. A set rangeEnd
	 * also replaces today as the reference day for the first gap header.
	 */
	public long rangeStart = Long.MIN_VALUE;
	public long rangeEnd = Long.MIN_VALUE;

	/**
	 * Returns week boundaries as start and end-of-day pairs, beginning with the days 7 to 13 after
	 * the start date; a set rangeStart clips the list at the end of the day before it.
	 */
	public static long[] computeWeekRanges(long lmpMillis, long rangeStart, long rangeEnd) {
		// Long.MIN_VALUE means no start date; then PhotoTransform.TYPE_ONE supplies the start and
		// week values in place of a timeline built from lmpMillis and rangeEnd.
		PregnancyProgress pregnancyProgress = lmpMillis != Long.MIN_VALUE ?
				new PregnancyTimeline(lmpMillis, rangeEnd) : PhotoTransform.TYPE_ONE;
		Calendar localCalendar = Calendar.getInstance();


		long startTimestamp = pregnancyProgress.getLmpMillis();
		// With rangeStart unset there is no cutoff and all 42 weeks are filled.
		long endTimestamp = Long.MAX_VALUE;
		long[] result;

		if (rangeStart != Long.MIN_VALUE) {
			if (rangeStart < startTimestamp) {
				return EMPTY_RANGE;
			}

			// The cutoff is the last millisecond of the day before rangeStart, so the week
			// containing it is clipped there.
			localCalendar.setTimeInMillis(rangeStart);
			localCalendar.add(Calendar.DAY_OF_YEAR, -1);
			CommonUtils.setToEndOfDay(localCalendar);
			endTimestamp = localCalendar.getTimeInMillis();

			// The count is getWeekAt of the cutoff divided by 7, capped at 42, with two slots per
			// week; a count of zero gives an empty array.
			int weeks = Math.min(
					pregnancyProgress.getWeekAt(endTimestamp) / 7,
					42);
			result = new long[weeks * 2];
		} else {
			// 42 weeks of two slots each.
			result = new long[84];
		}

		// The calendar sits six days after the start, so the loop's first step lands on day 7: a
		// start on day 0 gives a first pair of day 7 at 00:00 and day 13 at end of day, and each
		// later pair moves seven days on.
		localCalendar.setTimeInMillis(startTimestamp);
		localCalendar.add(Calendar.DAY_OF_YEAR, 6);

		// Each week takes a pair of entries: its start-of-day and end-of-day timestamps.
		for (int i = 0; i < result.length; i+=2) {
			// Next day.
			localCalendar.add(Calendar.DAY_OF_YEAR, 1);
			CommonUtils.setToStartOfDay(localCalendar);
			result[i] = localCalendar.getTimeInMillis();

			localCalendar.add(Calendar.DAY_OF_YEAR, 6);
			CommonUtils.setToEndOfDay(localCalendar);
			long timestamp = localCalendar.getTimeInMillis();
			// The week reaching the cutoff ends exactly at the cutoff and the loop stops; any
			// slots after it stay 0.
			if (timestamp >= endTimestamp) {
				result[i + 1] = endTimestamp;
				break;
			} else {
				result[i + 1] = timestamp;
			}
		}
		return result;
	}

	public FeedingTimelineAdapter(
			@NonNull Context context,
			@NonNull ImageLoader imageLoader,
			@NonNull JournalTimelineCallbacks contentProvider,
			@NonNull JournalDateRangeCallbacks adsProvider,
			@Nullable NativeAdStrategy adStrategy) {
		super();
		this.imageLoader = imageLoader;
		this.contentProvider = contentProvider;
		this.adsProvider = adsProvider;
		this.inflater = LayoutInflater.from(context);
		this.adStrategy = adStrategy;
		this.statePool = adStrategy == null
				? BannerAdsViewHolder.StatePool.getInstance(adsProvider)
				: null;
		this.dayStamps = new ArrayList<>();
		this.headerStamps = new ArrayList<>();
		this.calendar = Calendar.getInstance();
		this.cache = new f_2(6);
		// Stable ids are off, so RecyclerView does not track rows by getItemId across changes.
		setHasStableIds(false);
	}

	/**
	 * Builds the fixed top rows in order: items from createItems, one date header for today or the
	 * selected range, the pending ad if any, then the footers.
	 */
	@Override
	public final List<ComparableItem> createHeaders() {
		dayStamps.clear();
		final List<ComparableItem> headers = createItems(items, 0);
		final List<ComparableItem> footers = createFooters(items, 0);

		final int initialSize = headers.size() + footers.size() + 3;
		final ArrayList<ComparableItem> result = new ArrayList<>(initialSize);
		result.addAll(headers);
		long startOfDay = startOfDay(System.currentTimeMillis());
		dayStamps.add(startOfDay);
		// Today's week index, kept only when today is exactly a week's first day, else -1.
		int position = exactIndexOf(startOfDay);
		int size = 1;
		// A set range spanning more than one day gets a header built from its ends,
		// start-equals-end flags and week indices; otherwise a single-day header for rangeEnd or
		// today, flagged when that day is today.
		if (rangeStart != Long.MIN_VALUE && rangeEnd != Long.MIN_VALUE &&
				!CommonUtils.isSameDay(Calendar.getInstance(), rangeStart, rangeEnd)) {
			Pair range = rangeToIndices(rangeStart, rangeEnd);
			// With size fixed at 1, the position argument is 1 only when dayStride is 1 and 0 for
			// any larger stride.
			result.add(new DateFilterKey(new Pair(rangeStart, rangeEnd),
					new Pair(rangeStart == rangeEnd, rangeStart == rangeEnd),
					size / dayStride, range));
		} else {
			long timestamp = rangeEnd != Long.MIN_VALUE ? rangeEnd : startOfDay;
			result.add(new DateFilterKey(size / dayStride, position, timestamp,
					CommonUtils.isSameDay(Calendar.getInstance(), startOfDay, timestamp)));
		}
		b_2.u(9, null, Long.MIN_VALUE, result);

		// The ad goes right after the date header and before the footers.
		if (pendingToken != EMPTY_TOKEN) {
			addAdItem(result.size(), pendingToken, result);
		}
		result.addAll(footers);
		return result;
	}

	public final void reloadItems() {
		// The rows are rebuilt from the pages already held.
		setSelected(items);
	}

	/**
	 * Inserts an ad row at position, which must lie between 0 and the size of result. Native ad
	 * entries get a view type from NativeAdFactory using the strategy's layout type and cover
	 * image choice. Banner requests get view type 6, which onCreateViewHolder turns into a
	 * BannerNativeDesignAdsViewHolder. Any other token, null included, adds nothing.
	 */
	public final void addAdItem(int position, Object adToken, ArrayList<ComparableItem> result) {
		ValueItem valueItem = null;
		if (adToken instanceof AbstractAdEntry<?>) {
			AbstractAdEntry<?> adEntry = (AbstractAdEntry<?>) adToken;
			final boolean forceCoverImage = AdUtils.shouldDisplayCoverImage(adStrategy, adEntry);
			int adContentType = NativeAdFactory.getViewType(adEntry, adStrategy.getLayoutType(),
					forceCoverImage);
			valueItem = new ValueItem(adEntry, adContentType);
		} else if (adToken instanceof BannerAdRequest) {
			valueItem = new ValueItem((BannerAdRequest) adToken, 6);
		}
		if (valueItem != null) {
			result.add(position, valueItem);
		}
	}

	/**
	 * Both branches give an empty list; only the first, used for no pages or a last page at or
	 * past minDayIndex, can be added to, since Collections.emptyList is immutable.
	 */
	@Override
	public final List<ComparableItem> createFooters(@NonNull FeedPageCache cache, int count) {
		if (cache.pages.size() == 0 || cache.getLastPage().pageNumber >= minDayIndex) {
			return new ArrayList<>(2);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Midnight of the timestamp's local day, worked out in the shared calendar; the calendar's
	 * previous time is lost, so callers read what they need from it first.
	 */
	public final long startOfDay(long timestamp) {
		Calendar calendar = this.calendar;
		calendar.setTimeInMillis(timestamp);
		CommonUtils.setToStartOfDay(calendar);
		return calendar.getTimeInMillis();
	}

	/**
	 * Maps a timestamp to a 1-based week index by binary search over boundaries. A hit uses its
	 * slot; a miss gives -1 when the search is precise, otherwise it uses the insertion point.
	 * Slots 2k and 2k+1 belong to week k+1: with boundaries {s1, e1, s2, e2}, a time between s2
	 * and e2 has insertion point 3 and gives 3/2+1 = 2. Times before the first entry or after the
	 * last give -1.
	 */
	public final int indexForTimestamp(long timestamp, boolean preciceSearch) {
		long[] boundaries = this.boundaries;
		if (timestamp >= boundaries[0] && timestamp <= boundaries[boundaries.length - 1]) {
			int pos = Arrays.binarySearch(boundaries, timestamp);
			if (pos < 0) {
				if (preciceSearch) {
					return -1;
				} else {
					pos = Math.abs(pos + 1);
				}
			}
			return pos / 2 + 1;
		} else {
			return -1;
		}
	}

	public final int exactIndexOf(long timestamp) {
		// This covers as well out of range cases and etc.
		int ret = indexForTimestamp(timestamp, true);
		// The index is kept only when the timestamp equals that week's start slot: e2 hits slot 3,
		// week 2, whose start s2 differs, so the result is -1. A -1 lookup maps to slot -4 and
		// fails the bounds check, so it stays -1.
		int boundaryIndex = (ret - 1) * 2;
		long boundary = boundaryIndex >= 0 && boundaryIndex < boundaries.length
				? boundaries[boundaryIndex] : Long.MIN_VALUE;
		if (timestamp != boundary) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * @return A pair of indices, each {@code -1} if given range is out of what this adapter can accept.
	 * */
	public final Pair rangeToIndices(long start, long end) {
		// A forward range is clipped to the boundaries and both ends are looked up loosely, while
		// a range wholly outside them gives -1 twice. When start is not before end, both indices
		// are the exact week-start index of end.
		Integer startIndex, endIndex;
		if (start < end) {
			long[] boundaries = this.boundaries;
			long lowerBound = boundaries[0];
			long upperBound = boundaries[boundaries.length - 1];
			if (start > upperBound || end < lowerBound) {
				startIndex = -1;
				endIndex = -1;
			} else {
				if (end > upperBound) {
					end = upperBound;
				}
				if (start < lowerBound) {
					start = lowerBound;
				}
				startIndex = indexForTimestamp(start, false);
				endIndex = indexForTimestamp(end, false);
			}
		} else {
			startIndex = endIndex = exactIndexOf(end);
		}
		return new Pair(startIndex, endIndex);
	}

	@NonNull
	@Override
	public final ComparableItem createItem(@NonNull Parcelable data) {
		// Rows are built in addItems, so this always throws; a value that is not an Activity2
		// fails the cast first with ClassCastException.
		Activity2 ca = (Activity2) data;
		throw new UnsupportedOperationException("Use #onCreateDataBlockInternal(Activity) instead");
	}

	/**
	 * Appends one row per supported activity. When an activity's day changes, the row is preceded
	 * by an optional gap header and a day header. The pending ad is placed at the end of the pass,
	 * and both stamp lists are reset and refilled here.
	 */
	@Override
	public final void addItems(
			@NonNull FeedPageCache cache,
			int count,
			@NonNull ArrayList<ComparableItem> target) {
		dayStamps.clear();
		headerStamps.clear();

		int firstPage = cache.getFirstPageNumber();
		// The ad is placed only when a token is pending and the loaded pages start at page 1.
		boolean first = pendingToken != EMPTY_TOKEN && firstPage == 1;
		long pregnancyAt = startOfDay(System.currentTimeMillis());
		int pendingIndex = -1;

		// Long.MIN_VALUE marks that no day has been seen yet, which selects the first-day rules
		// below.
		long lastDayStart = Long.MIN_VALUE;
		// Check if day changes between entries, and add intermediate header if needed.
		for (int i = 0; i < count; i++) {
			// Type 9 becomes view type 2, and type 14 a ProgressEntry with the current reference
			// value and time. Types 10, 12 and 13 become view type 3, and type 11 view type 4 when
			// it has media or 3 when not. Every other type is dropped.
			Activity2 da = (Activity2) cache.getItemAt(i);
			TypedEntry entry = null;

			Integer labelIndex = null;
			int itemType = -1;
			switch (da.getType()) {
				case 9:
					itemType = 2;
					break;

				case 14:
					// A missing content provider gives a null subtitle.
					String subtitle = contentProvider != null ? contentProvider.getSubtitle() : null;
					entry = new ProgressEntry(da, subtitle, latestValue, latestTime);
					break;

				case 10:
				case 12:
				case 13:
					itemType = 3;
					labelIndex = headerCount2;
					break;

				case 11:
					MediaActivity ma = (MediaActivity) da;
					// Null or empty media falls back to the plain row of view type 3.
					itemType = ma.media != null && ma.media.length > 0 ? 4 : 3;
					labelIndex = headerCount2;
					break;

				default:
					continue; // Skip the item.
			}
			if (entry == null) {
				if (itemType == -1) {
					continue; // Skip the item.
				} else {
					entry = new TypedEntry(da, itemType, labelIndex);
				}
			}

			// Add extra header if days are not consecutive.
			long dayStart = startOfDay(da.startTime);
			if (lastDayStart != dayStart) {
				// Gap headers add to both stamp lists, so the difference counts day headers only.
				// It is 1 just before the second distinct day's headers, which puts the ad right
				// after the first day's entries.
				if (first && dayStamps.size() - headerStamps.size() == 1) {
					pendingIndex = target.size();
				}
				// The header's position is the entry's index divided by dayStride, plus the first
				// page number.
				int position = i / dayStride;
				position += firstPage;

				long pegnancyEnd = rangeEnd;
				long startDay;
				int minSize;
				// The first day is measured from rangeEnd, or today if it is unset, and a one-day
				// difference already earns a gap header. Later days are measured from the previous
				// day and need two, so consecutive days get none.
				if (lastDayStart == Long.MIN_VALUE) {
					startDay = pegnancyEnd != Long.MIN_VALUE ? pegnancyEnd : pregnancyAt;
					minSize = 1;
				} else {
					startDay = lastDayStart;
					minSize = 2;
				}
				Calendar calendar = this.calendar;
				int daysBetween = CommonUtils.countDaysBetween(calendar, startDay, dayStart);
				int direction = startDay < dayStart ? 1 : -1;
				if (Math.abs(daysBetween) >= minSize) {
					// The previous day is moved one step toward the new day so the gap excludes
					// it; in the first-day case the reference day stays inside the gap.
					if (lastDayStart != Long.MIN_VALUE) {
						// Promote start day.
						calendar.setTimeInMillis(startDay);
						calendar.add(Calendar.DAY_OF_YEAR, direction);
						startDay = calendar.getTimeInMillis();
					}

					// The gap stops one day short of the entry's day. For a previous day 10 and a
					// new day 7, direction is -1, startDay becomes day 9 and localDayStart day 8,
					// so the header covers days 8 to 9. With today on day 10 and a first entry on
					// day 8, it covers days 9 to 10.
					calendar.setTimeInMillis(dayStart);
					calendar.add(Calendar.DAY_OF_YEAR, -direction);
					long localDayStart = calendar.getTimeInMillis();
					dayStamps.add(startDay);

					// Ordered so the range runs forward whichever way the entries run.
					long start = Math.min(startDay, localDayStart);
					long end = Math.max(startDay, localDayStart);

					Pair range = rangeToIndices(start, end);

					Pair values = new Pair(
							start, end);
					// Each flag marks whether that end equals rangeEnd; with rangeEnd unset both
					// are false.
					Pair flags = new Pair(
							start == pegnancyEnd, end == pegnancyEnd);
					ComparableItem item = new DateFilterKey(values, flags,
							position, range);
					target.add(item);

					headerStamps.add(startDay);
					b_2.u(10, null, start, target);
				}
				// Every new day gets a header holding its week-start index (-1 unless the day
				// begins a week) and whether it is today.
				dayStamps.add(dayStart);
				int rangeCounterPart = exactIndexOf(dayStart);

				ComparableItem item = new DateFilterKey(position, rangeCounterPart, dayStart,
						dayStart == pregnancyAt);
				target.add(item);
				lastDayStart = dayStart;
			}
			target.add(entry);
		}
		// With one day or none, pendingIndex was never set and the ad goes at the end.
		if (first) {
			if (pendingIndex == -1) {
				pendingIndex = target.size();
			}
			if (pendingIndex != -1) {
				addAdItem(pendingIndex, pendingToken, target);
			}
		}
	}

	/**
	 * Header rows appear only while nothing is loaded or the loaded pages start at page 1; a later
	 * first page gives an immutable empty list.
	 */
	@Override
	public final List<ComparableItem> createItems(
			@NonNull FeedPageCache cache,
			int count) {
		if (!cache.isEmpty() && cache.getFirstPageNumber() != 1) {
			return Collections.emptyList();
		}
		ArrayList<ComparableItem> items = new ArrayList<>(2);
		Target target = headerItem2;
		if (headerCount2 != 0) {
			items.add(new FeedingItemKey(headerCount2, target, 11));
		}
		b_2.u(7, null, 7L, items);
		return items;
	}

	/**
	 * Inflates and wires a holder for each view type; a type that NativeAdFactory does not claim
	 * as a native ad throws IllegalStateException.
	 */
	@NonNull
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		JournalTimelineCallbacks cp = this.contentProvider;
		LayoutInflater inflater = this.inflater;
		View itemView;
		BaseItemHolder holder;
		switch (viewType) {
			case 1:
				itemView = inflater.inflate(R.layout.empty_timeline, parent, false);
				viewHolder = new EmptyViewHolder(itemView);
				break;

			case 2:
				itemView = inflater.inflate(R.layout.journal_timeline_header, parent, false);
				holder = new DateItemHolder(itemView, cp);
				holder.showIcon = true;
				viewHolder = holder;
				break;
			case 7:
				itemView = inflater.inflate(R.layout.lmpx_journal_calendar_bar, parent, false);
				viewHolder = new CalendarDayViewHolder(itemView, dateListener, clickHandler);
				break;

			case 8:
				itemView = inflater.inflate(R.layout.journal_timeline_view_header, parent, false);
				viewHolder = new FeedingHeaderViewHolder(itemView, cache);
				break;

			case 3:
				itemView = inflater.inflate(R.layout.journal_timeline_header, parent, false);
				ActivityIconHolder aih = new ActivityIconHolder(itemView, cp);
				aih.labelIndex = 0;
				aih.showIcon = true;
				viewHolder = aih;
				break;

			case 4:
				itemView = inflater.inflate(R.layout.lr_journal_timeline_activity_media, parent, false);
				viewHolder = new MediaViewHolder(itemView, cp, imageLoader);
				break;

			case 5:
				itemView = inflater.inflate(R.layout.journal_timeline_activity, parent, false);
				holder = new MeasurementViewHolder(itemView, cp);
				holder.showIcon = true;
				viewHolder = holder;
				break;

			case 6:
				itemView = inflater.inflate(2131624569, parent, false);
				viewHolder = new BannerNativeDesignAdsViewHolder(itemView, adsProvider);
				break;

			case 11:
				itemView = inflater.inflate(R.layout.lr_empty_journal_header, parent, false);
				FeedingHistoryViewHolder ideaViewHolder = new FeedingHistoryViewHolder(itemView);
				ideaViewHolder.animationView = itemView.findViewById(R.id.journalLottie);
				ideaViewHolder.titleView = itemView.findViewById(R.id.firstLine);
				ideaViewHolder.subtitleView = itemView.findViewById(R.id.lmpxTimeToGoText);
				// Each holder keeps its own formatter and calendar for the weeks-to-go text.
				ideaViewHolder.timeFormat = new SimpleDateFormat(
						"MMM dd, yyyy", Locale.getDefault());
				ideaViewHolder.calendar = Calendar.getInstance();
				// The action button reports clicks to the headerListener read at this moment,
				// tagged with 11.
				ViewClickDispatcher dh = new ViewClickDispatcher(headerListener, 11);
				View actionView = itemView.findViewById(android.R.id.button1);
				actionView.setOnClickListener(dh);
				viewHolder = ideaViewHolder;
				break;

			case 9:
				// Types 9 and 10 share a layout and differ only in the fixed text set here, so
				// binding leaves them alone.
				itemView = inflater.inflate(R.layout.layout_weight_alert, parent, false);
				TextHolder2 holder2 = new TextHolder2(itemView, android.R.id.text1);
				holder2.setTextResource(R.string.wlr_pw_update_title);
				viewHolder = holder2;
				break;

			case 10:
				itemView = inflater.inflate(R.layout.layout_weight_alert, parent, false);
				holder2 = new TextHolder2(itemView, android.R.id.text1);
				holder2.setTextResource(R.string.wlr_pw_missing_title);
				viewHolder = holder2;
				break;

			default:
				if (NativeAdFactory.isNativeAdViewType(viewType)) {
					// Native ad holders get the close listener and a top margin.
					viewHolder = NativeAdFactory.createNativeAdViewHolder(inflater, viewType, parent);
					((NativeAdViewHolder) viewHolder).setOnCloseListener(closeListener);
					PregnancyModeAdapter.applyTopMargin((NativeAdViewHolder) viewHolder);
				} else {
					throw new IllegalStateException(MappingUtils
							.concatIntAndString(viewType,"Unsupported view type "));
				}
				break;
		}
		return viewHolder;
	}

	/**
	 * Fills a holder from the row at position, casting the row to the class its view type implies;
	 * a mismatch fails with ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	@Override public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		MeasurementViewHolder p;
		Activity2 ca;
		switch (holder.getItemViewType()) {
			case 3:
				TypedEntry te = (TypedEntry) getItemAt(position);
				ActivityIconHolder vh = (ActivityIconHolder) holder;
				vh.bindWithType(te.activity, te.labelIndex);
				break;

			case 4:
				((MediaViewHolder) holder).bind((Activity2) getItemAt(position).getValue());
				break;

			case 11:
				final FeedingItemKey item3 = (FeedingItemKey) getItemAt(position);
				FeedingHistoryViewHolder vh2 = (FeedingHistoryViewHolder) holder;
				final Target mHeader = (Target) item3.value;
				LottieAnimationView ideaAnimation = vh2.animationView;
				// The animation follows groupId: 1 pregnancy, 2 parenting, 4 healing, and any
				// other value the default set. The Lottie image folder is set before the animation
				// that loads images from it.
				switch (item3.groupId){
					default:
						ideaAnimation.setImageAssetsFolder("lottie/journal_timeline_header_ttc/");
						ideaAnimation.setAnimation(R.raw.journal_timeline_header_ttc);
						break;

					case 2:
						ideaAnimation.setImageAssetsFolder("lottie/journal_timeline_header_parenting/");
						ideaAnimation.setAnimation(R.raw.journal_timeline_header_parenting);
						break;

					case 4:
						ideaAnimation.setImageAssetsFolder("lottie/journal_timeline_header_healing/");
						ideaAnimation.setAnimation(R.raw.journal_timeline_header_healing);
						break;

					case 1:
						ideaAnimation.setImageAssetsFolder("lottie/journal_timeline_header_pregnancy/");
						ideaAnimation.setAnimation(R.raw.journal_timeline_header_pregnancy);
						break;
				}
				TextView firstLine = vh2.titleView;
				TextView bottomView = vh2.subtitleView;
				// Only groupId 1 shows the title and weeks-to-go lines; other groups hide both.
				if (item3.groupId == 1) {
					firstLine.setVisibility(View.VISIBLE);
					bottomView.setVisibility(View.VISIBLE);
					PregnancyWeek pw = new PregnancyWeek(mHeader.getChild().expectedBirthday);
					int firstWeek = 1;
					int lastWeek = 1;
					boolean closeTo = true;
					// The current week's trimester picks the title and the week span passed on: 1
					// to 14, 14 to 28, or 28 to 40 with closeTo false. Any other value keeps weeks
					// 1 to 1.
					switch (PregnancyWeek.getTrimester(pw.getCurrentWeekNumber())) {
						case 1:
							firstWeek = 1;
							lastWeek = 14;
							firstLine.setText(R.string.first_tm);
							break;

						case 3:
							firstWeek = 28;
							lastWeek = 40;
							closeTo = false;
							firstLine.setText(R.string.third_tm);
							break;

						case 2:
							firstWeek = 14;
							lastWeek = 28;
							firstLine.setText(R.string.second_tm);
							break;
					}
					CharSequence mTimeToGo = WeeksToGoViewHolder.formatWeeksToGo(vh2.itemView.getResources(), pw, vh2.timeFormat,
							vh2.calendar, firstWeek, lastWeek, closeTo);
					bottomView.setText(mTimeToGo);
				} else {
					firstLine.setVisibility(View.GONE);
					bottomView.setVisibility(View.GONE);
				}
				break;

			case 5:
				ProgressEntry pe = (ProgressEntry) getItemAt(position);
				p = (MeasurementViewHolder) holder;
				ca = pe.activity;
				p.value = pe.value;
				p.lastTimestamp = pe.lastTimestamp;
				p.bind(ca);
				BottleActivity2 measurement = (BottleActivity2) ca;
				// A measurement that is itself the reference has nothing to compare against, so
				// the change and date lines are hidden.
				boolean first = p.lastTimestamp == measurement.startTime;
				TextView deltaView = p.timeView;
				TextView labelView = p.getDateView();
				if (first) {
					deltaView.setVisibility(View.GONE);
					labelView.setVisibility(View.GONE);
				} else {
					// For a weight of 5.2 against a reference of 4.8 the change is 0.4 and gets a
					// leading plus; zero and negative changes get no plus.
					double delta = measurement.weight - p.value;
					String extraLabel = "";
					// The since-date appears only when a reference time is set; otherwise the
					// label is blank.
					if (p.lastTimestamp != Long.MIN_VALUE) {
						SimpleDateFormat pregnancyShortDateFormat =
								new SimpleDateFormat(p.getDatePattern(), Locale.getDefault());
						extraLabel = holder.itemView.getContext().getString(R.string.journal_label_since, pregnancyShortDateFormat.format(new Date(p.lastTimestamp)));

					}
					labelView.setText(extraLabel);
					deltaView.setText((delta > 0 ? "+" : "")
							.concat(p.formatValue(delta)));
					deltaView.setVisibility(View.VISIBLE);
					labelView.setVisibility(View.VISIBLE);
				}
				break;

			case 6:
				// statePool is null when a native ad strategy was given.
				final ValueItem item = (ValueItem) getItemAt(position);
				final BannerAdRequest request = (BannerAdRequest) item.payload;
				((BannerNativeDesignAdsViewHolder) holder).bindView(request, statePool);
				break;

			case 7:
				((CalendarDayViewHolder) holder).getDateView().setText(2132018013);
				// headerDecorator must be set before this row binds.
				headerDecorator.bind(holder.itemView);
				break;

			case 8:
				final DateFilterKey df = (DateFilterKey) getItemAt(position);
				FeedingHeaderViewHolder fh = (FeedingHeaderViewHolder) holder;
				fh.bindDates(df.dates, df.key);
				Pair prevRange = fh.selectedOption;
				Pair selectedRange = df.index;
				// The title is redrawn only when the week pair differs from the one this holder
				// last showed.
				if (!Objects.equals(prevRange, selectedRange)) {
					fh.selectedOption = selectedRange;
					int shortStart = (Integer) selectedRange.first;
					int endIndex = (Integer) selectedRange.second;
					TextView tv = fh.titleView;
					// Both -1 hides the title, and one -1 takes the other's value. So (3, -1)
					// shows week 3 with startLabel, while (2, 5) uses endLabel with both numbers.
					if (shortStart == -1 && endIndex == -1) {
						tv.setVisibility(View.GONE);
					} else {
						if (shortStart == -1) {
							shortStart = endIndex;
						} else if (endIndex == -1) {
							endIndex = shortStart;
						}
						tv.setVisibility(View.VISIBLE);
						tv.setText(String.format(shortStart == endIndex ?
								fh.startLabel : fh.endLabel, shortStart, endIndex));
					}
				}
				break;

			case 2:
				((DateItemHolder) holder).bind((Activity2) getItemAt(position).getValue());
				break;

			case 9:
			case 10:
				// Text is set when the holder is created.
				break;

			case 1:
				// The empty row keeps its space but is visible only at the selected position.
				holder.itemView.setVisibility(isSelectedPosition(position) ? View.VISIBLE : View.INVISIBLE);
				break;

			default:
				// Any other type must be a native ad row whose payload is an AbstractAdEntry.
				if (!NativeAdFactory.isNativeAdViewType(holder.getItemViewType())) {
					throw new IllegalStateException("Unsupported view type " +
							holder.getItemViewType() + ", position " + position);
				}
				AbstractAdEntry<?> third = (AbstractAdEntry<?>) ((ValueItem) getItemAt(position)).payload;
				((NativeAdViewHolder)holder).bindView(third, adStrategy);
				break;
		}
	}

	/**
	 * Recyclable holders release their content here as well as in onViewRecycled, and the default
	 * answer is then returned.
	 */
	@CallSuper
	@Override public final boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
		if (holder instanceof Recyclable) {
			((Recyclable) holder).recycle();
		}
		return super.onFailedToRecycleView(holder);
	}

	@CallSuper
	@Override public final void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (holder instanceof AttachListener) {
			((AttachListener) holder).onAttached();
		}
	}

	@CallSuper
	@Override public final void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder instanceof AttachListener) {
			((AttachListener) holder).onDetached();
		}
	}

	@CallSuper
	@Override public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder instanceof Recyclable) {
			((Recyclable) holder).recycle();
		}
	}

}
