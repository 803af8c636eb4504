/*
 * Feeds a home-screen collection widget with daily entries for an account in pregnancy status. On
 * each data refresh it runs three loaders on a private thread pool: one reads tests and screenings
 * from a content provider, one fetches the server feed and one fetches the first video of the
 * week's playlist. It then blocks on a latch until all three report or a timeout passes. The
 * merged list goes into a synchronized holder. The getCount, getItemId and getViewAt calls read
 * that holder to build either a text row or a video cover row, each with a click fill-in intent.
 */
package com.zennezo.widget;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContentResolverCompat;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.WTEContentContract;
import com.zennezo.content.loaders.TestsScreeningLoader;
import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.DailyFeedMode;
import com.zennezo.content.model.PregnancyFeed.Entry;
import com.zennezo.content.model.PregnancyFeed.VideoEntry;
import com.zennezo.net.commands.GetPlaylistIdCommand;
import com.zennezo.net.commands.GetServerPregnancyFeedCommand5;
import com.zennezo.net.commands.videos.VideoCommandFactory;
import com.zennezo.utils.ContentTypeUtils;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.PregnancyWeek;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.WeekByWeekUtils;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.restorerecords.RestoreRecord;
import com.zennezo.utils.restorerecords.TestsScreeningMergedCursorHelper;
import com.qualalia.view.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Remote Adapter based ListView for the Daily Feed list widget.
 * Loads tests/screenings, the server feed and a weekly video in parallel.
 */
public class RemoteFeedListAdapter implements RemoteViewsService.RemoteViewsFactory {

	public static final String logTag = RemoteFeedListAdapter.class.getName();

	/**
	 * Shared by all instances; each new adapter takes the next value for its log tag, so the first
	 * gets logTag plus "0", the second logTag plus "1".
	 */
	public static final AtomicInteger instanceCounter = new AtomicInteger(0);

	@NonNull
	public final String instanceTag;

	/**
	 * Six daemon threads named "[RemoteFeed #0]", "[RemoteFeed #1]" and so on; each refresh
	 * submits three jobs to this pool.
	 */
	public final ExecutorService executor = Executors.newFixedThreadPool(6, new ThreadFactory() {
		public final AtomicInteger threadCounter = new AtomicInteger(0);

		@Override
		public Thread newThread(Runnable r) {
			final Thread thread = new Thread(r, "[" + "RemoteFeed #" + threadCounter.getAndIncrement() + "]");
			thread.setDaemon(true);
			return thread;
		}
	});

	@NonNull
	public final FeedHolder feedHolder;
	@NonNull
	public final Context context;

	public RemoteFeedListAdapter(@NonNull Context context, @NonNull Intent intent) {
		// real context
		this.context = context;
		feedHolder = new FeedHolder();

		// our tag
		this.instanceTag = logTag + instanceCounter.getAndIncrement();
	}

	public final void bindEntryText(@NonNull RemoteViews views, @NonNull Entry entry,
			int position) {
		views.setTextViewText(android.R.id.text1, entry.getTitle());
		views.setTextViewText(android.R.id.text2, UIUtils.fixEllipsisEnd(entry.getDescription()));
	}

	@NonNull
	public static Uri entryToUri(@NonNull Entry entry) {
		final Uri uri;
		// Video entries open the in-app videos URI for their week, so week 12 yields that URI with
		// "12" appended; every other type opens its own link.
		switch (entry.getContentType()) {
			case VIDEO_IGN:
			case VIDEO_JW:
				uri = Uri.withAppendedPath(
						ZenneZoConfig.Intent.WTE_APP_URI_VIDEOS, String.valueOf(entry.getWeek()));
				break;
			default:
				uri = Uri.parse(entry.getLink());
				break;
		}
		return uri;
	}

	@WorkerThread
	public static Bitmap loadBitmap(@NonNull final Context context, @Nullable final String url,
			@Px int width, @Px int height) {
		Bitmap bitmap;
		// A null or empty URL skips loading, and the null result makes the caller show a
		// placeholder.
		if (TextUtils.isEmpty(url)) {
			bitmap = null;
		} else {
			try {
				bitmap = UIUtils.getImageLoader(context)
						.load(url)
						.resize(width, height)
						.onlyScaleDown()
						.get();
			} catch (IOException | OutOfMemoryError e) {
				Log.e(getLogTag(), "Failed to decode image", e);
				bitmap = null;
			}
		}
		return bitmap;
	}

	public static String getLogTag() {
		return logTag;
	}

	@NonNull
	public final RemoteViews createEntryViews(@NonNull Entry entry, int position) {
		final RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.daily_feed_default_remote_view);
		bindEntryText(views, entry, position);
		views.setImageViewResource(android.R.id.icon,
				ContentTypeUtils.getIconResFromContentType1(entry.getContentType(), R.drawable.article_icon));
		return views;
	}

	@NonNull
	public final RemoteViews createVideoViews(@NonNull VideoEntry entry) {
		final RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.video_stub_remote_layout);
		// Requests the cover at width 0 and the remote stub height from resources; loadBitmap
		// blocks until the image is loaded or fails.
		final Bitmap bitmap = loadBitmap(context, entry.getCoverImageUrl(), 0,
				context.getResources().getDimensionPixelSize(R.dimen.video_stub_layout_height_remote));
		if (bitmap != null)
			views.setImageViewBitmap(android.R.id.icon, bitmap);
		else
			views.setImageViewResource(android.R.id.icon, R.drawable.bg_carousel_feed_item);
		return views;
	}

	public final void startJobs(@NonNull List<Runnable> jobs) {
		// Submits in order and stops at the first rejection, for example after onDestroy called
		// shutdownNow; i is then the index of the rejected job, and later jobs are not tried.
		int i = 0;
		for (Runnable r : jobs) {
			try {
				executor.execute(r);
				i++;
			} catch (RejectedExecutionException e) {
				Log.e(instanceTag, String.format(Locale.US, "Can't start a job #%d", i), e);
				break;
			}
		}
	}

	/**
	 * Type 1 marks video entries, which get the cover layout and must be VideoEntry instances for
	 * the cast in getViewAt; everything else is type 0.
	 */
	public final int getViewType(@NonNull Entry entry) {
		final ContentType contentType = entry.getContentType();
		switch (contentType) {
			case VIDEO_IGN:
			case VIDEO_JW:
				return 1;
			default:
				return 0;
		}
	}

	@Override
	public void onCreate() {
		// no-op
	}

	@Override
	public int getCount() {
		int size = feedHolder.size();
		return size;
	}

	@Override
	public long getItemId(int position) {
		long id;
		Entry entry = feedHolder.getEntry(position);
		if (entry != null) {
			// Hashes the guid through a one-element varargs array, giving 31 plus the guid's hash
			// code, or 31 for a null guid; absent positions return -1.
			id = ObjectsCompat.hash(entry.getGuid());
		} else {
			id = -1;
		}
		return id;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews views;
		// An out-of-range position or a cleared holder yields a null entry and therefore null
		// views.
		Entry entry = feedHolder.getEntry(position);
		if (entry != null) {
			if (getViewType(entry) != 1) {
				views = createEntryViews(entry, position);
			} else
				views = createVideoViews((VideoEntry) entry);
		} else {
			views = null;
		}

		// Set the fill-in intent carrying the entry's title and link for click handling.
		if (views != null) {
			final Intent fillInIntent = new Intent();
			// These extras are merged into the widget's click template on R.id.container, with the
			// data URI taken from entryToUri.
			fillInIntent.putExtra(OpenHelperReceiver.EXTRA_TITLE, entry.getTitle());
			fillInIntent.setData(entryToUri(entry));
			views.setOnClickFillInIntent(R.id.container, fillInIntent);
		}

		return views;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onDataSetChanged() {
		// Runs synchronously and blocks the calling thread until the three loaders finish or the
		// timeout passes, then replaces the whole list in one call.
		final Context context = this.context;
		final AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(context);
		final List<Entry> entries = new ArrayList<>();
		// skip retrieving data outside a pregnancy cycle
		if (accountInfo.getAccountStatus() == AccountInfo.AccountStatus.PREGNANCY) {
			final long dueDate = accountInfo.getDueDate();
			PregnancyController pregnancyController = new PregnancyController(dueDate);
			List<Runnable> jobs = new ArrayList<>(3);
			// The count of 3 must match the number of jobs, since each LoaderTask counts down
			// exactly once in its finally block, even when its load fails.
			final CountDownLatch latch = new CountDownLatch(3);
			// The same day is passed as both start and end, so only tests and screenings for the
			// current pregnancy day are loaded.
			final int day = pregnancyController.getPregnancyPassedDays();
			final long userId = accountInfo.getUserId();
			final long childId = accountInfo.getActiveChildServerId();

			// These lists are synchronized because each is filled on a pool thread and read here
			// after the latch.
			final List<Entry> tests = Collections.synchronizedList(new ArrayList<Entry>());
			final List<Entry> list = Collections.synchronizedList(new ArrayList<Entry>());
			final List<Entry> videos = Collections.synchronizedList(new ArrayList<Entry>());
			jobs.add(new TestsScreeningLoader2(context, latch, tests, dueDate, day, day));
			jobs.add(new ServerFeedLoader(context, latch, list, accountInfo.account,
					dueDate, userId, childId));
			jobs.add(new PlaylistVideoLoader(context, latch, videos, accountInfo.account,
					pregnancyController.getPregnancyWeek()));

			if (jobs.size() != 3) {
				throw new IllegalArgumentException("More/Less jobs then expected: " + jobs.size());
			} else {
				// start jobs immediately on our executor
				startJobs(jobs);
			}

			// await results
			if (!jobs.isEmpty()) {
				try {
					// Waits at most 3 × 60 × 1000 = 180000 ms, three minutes. The boolean result
					// is ignored, so after a timeout the lists hold only what the finished loaders
					// added. A job rejected by startJobs never counts down, so the wait then runs
					// its full length.
					latch.await(3L * 60L * 1000L, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					Log.e(instanceTag, "", e);
				}
				// videos first, then tests, then the server feed
				entries.addAll(videos);
				entries.addAll(tests);
				entries.addAll(list);
				jobs.clear();
			}
		}
		// Replaces the held list in one synchronized call, so readers see either the old list or
		// the new one.
		feedHolder.setEntries(entries);
	}

	@Override
	public void onDestroy() {
		// Clearing first makes getCount return 0; shutdownNow interrupts running loaders, and any
		// later startJobs submission is rejected.
		feedHolder.setEntries(null);
		executor.shutdownNow();
	}

	/**
	 * Every accessor is synchronized on the holder, so replacing the list never interleaves with a
	 * read; a null list reads as size 0 with no entries.
	 */
	public static class FeedHolder {

		@Nullable
		public List<Entry> entries;

		public static boolean isValidIndex(int i, @NonNull List<Entry> list) {
			return i >= 0 && i < list.size();
		}

		@Nullable
		public synchronized Entry getEntry(int i) {
			Entry entry;
			final List<Entry> entries = this.entries;
			if (entries != null && isValidIndex(i, entries)) {
				entry = entries.get(i);
			} else {
				entry = null;
			}
			return entry;
		}

		public synchronized void setEntries(@Nullable List<Entry> entries) {
			this.entries = entries;
		}

		public synchronized int size() {
			int size;
			final List<Entry> entries = this.entries;
			if (entries != null) {
				size = entries.size();
			} else {
				size = 0;
			}
			return size;
		}
	}

	/**
	 * Template for one parallel load: run calls loadEntries, appends any non-null result to the
	 * shared results list and counts the latch down in finally, even when loading throws.
	 */
	public static abstract class LoaderTask implements Runnable {

		public final Context context;
		public final CountDownLatch latch;
		public final List<Entry> results;

		public LoaderTask(@NonNull Context context, @NonNull CountDownLatch latch,
				@NonNull List<Entry> results) {
			this.context = context;
			this.latch = latch;
			this.results = results;
		}

		@NonNull
		public Context getContext() {
			return context;
		}

		@Override
		public void run() {
			try {
				final Context context = getContext();
				List<? extends Entry> entries = loadEntries(context);
				if (entries != null)
					results.addAll(entries);
			} finally {
				latch.countDown();
			}
		}

		public abstract List<? extends Entry> loadEntries(Context context);
	}

	/**
	 * Turns an IllegalStateException from fetchEntries into a logged null result; other exceptions
	 * still go through run's finally and up to the executor thread.
	 */
	public static abstract class ListLoader extends LoaderTask {

		public ListLoader(Context context, CountDownLatch latch, List<Entry> results) {
			super(context, latch, results);
		}

		public abstract List<? extends Entry> fetchEntries(Context context);

		@Override
		public final List<? extends Entry> loadEntries(Context context) {
			try {
				return fetchEntries(context);
			} catch (IllegalStateException e) {
				Log.e(getClass().getName(), "", e);
				return null;
			}
		}
	}

	public static class PlaylistVideoLoader extends ListLoader {

		@Nullable
		public final Account account;
		public final int week;

		public PlaylistVideoLoader(@NonNull Context context, @NonNull CountDownLatch latch,
				@NonNull List<Entry> results, @Nullable Account account, int week) {
			super(context, latch, results);
			this.account = account;
			this.week = week;
		}

		@Override
		public List<? extends Entry> fetchEntries(Context context) {
			List<? extends Entry> list;
			String bundleKey = WeekByWeekUtils.getWeeklyContentUrl(week);
			GetPlaylistIdCommand cmd = new GetPlaylistIdCommand(account, bundleKey);
			Bundle result = cmd.call(context);
			String[] playlistData = GetPlaylistIdCommand.getPlaylistData(result);
			boolean isTrackingAllowed = GetPlaylistIdCommand.isTrackingAllowed(result);
			// Both playlist values must be non-empty; otherwise no video request is made and null
			// is returned.
			if (!TextUtils.isEmpty(playlistData[0]) && !TextUtils.isEmpty(playlistData[1])) {
				ArrayList<VideoEntry> videos = VideoCommandFactory
						.getVideos(VideoCommandFactory.getPlaylistCommand(context,
								playlistData[0], playlistData[1], WeekByWeekUtils.getWeeklyContentUrl(week),
								isTrackingAllowed).call(context));
				// Only the first video of the playlist is kept, while a null or empty list is
				// passed through unchanged.
				if (videos != null && !videos.isEmpty()) {
					list = Collections.singletonList(videos.get(0));
				} else {
					list = videos;
				}
			} else {
				list = null;
			}
			return list;
		}
	}

	public static class ServerFeedLoader extends ListLoader {

		@Nullable
		public final Account account;
		public final long dueDate;
		public final long userId;
		public final long activeChildServerId;

		public ServerFeedLoader(@NonNull Context context, @NonNull CountDownLatch latch,
				@NonNull List<Entry> results, @Nullable Account account, long dueDate, long userId,
				long activeChildServerId) {
			super(context, latch, results);
			this.account = account;
			this.dueDate = dueDate;
			this.userId = userId;
			this.activeChildServerId = activeChildServerId;
		}

		@Override
		public List<? extends Entry> fetchEntries(Context context) {
			// Requests the pregnancy-mode feed for this account, user, active child and due date.
			final GetServerPregnancyFeedCommand5 cmd = new GetServerPregnancyFeedCommand5(
					DailyFeedMode.PREGNANCY, account, userId, activeChildServerId, dueDate, true);
			return GetServerPregnancyFeedCommand5.getFeed(cmd.call(context));
		}
	}

	/**
	 * Turns a queried cursor into entries row by row, using one RestoreRecord built for that
	 * cursor.
	 */
	public static abstract class CursorLoader extends LoaderTask {

		public CursorLoader(@NonNull Context context, @NonNull CountDownLatch latch,
				@NonNull List<Entry> results) {
			super(context, latch, results);
		}

		@Nullable
		public abstract Cursor queryCursor(@NonNull Context context,
				@NonNull ContentResolver resolver);

		public abstract RestoreRecord<? extends Entry> createRecord(@NonNull Context context,
				@NonNull Cursor cursor);

		@Override
		public final List<Entry> loadEntries(Context context) {
			List<Entry> list = new ArrayList<>();
			try {
				// try-with-resources closes the cursor afterwards, and a null cursor is allowed
				// here and simply skipped.
				try (Cursor cursor = queryCursor(context, context.getContentResolver())) {
					if (cursor != null) {
						final RestoreRecord<? extends Entry> record = createRecord(context, cursor);
						while (cursor.moveToNext())
							list.add(record.fromCursorRow(cursor));
					}
				}
			} catch (Exception e) {
				// Any failure, including one partway through the rows, is logged, and the entries
				// read so far are still returned.
				Log.e(getClass().getName(), "", e);
			}
			return list;
		}
	}

	/**
	 * Loads merged tests and screenings whose notification_day falls between fromDay and toDay,
	 * newest day first, with duplicate removal requested on the URI.
	 */
	public static class TestsScreeningLoader2 extends CursorLoader {

		public final long dueDate;
		public final int fromDay;
		public final int toDay;

		public TestsScreeningLoader2(@NonNull Context context, @NonNull CountDownLatch latch,
				@NonNull List<Entry> results, long dueDate, int fromDay, int toDay) {
			super(context, latch, results);
			this.dueDate = dueDate;
			this.fromDay = fromDay;
			this.toDay = toDay;
		}

		@Override
		public Cursor queryCursor(@NonNull Context context, @NonNull ContentResolver resolver) {
			final Pair<String, String[]> selection = TestsScreeningLoader.buildRangeSelection(
					"notification_day", fromDay, toDay);
			return ContentResolverCompat.query(context.getContentResolver(),
					WTEContentContract.TestsScreening.setRemoveDuplicates(
							WTEContentContract.TestsScreening.CONTENT_URI_MERGED),
					TestsScreeningMergedCursorHelper.PROJECTION, selection.first, selection.second,
					"notification_day DESC", null);
		}

		@Override
		public RestoreRecord<? extends Entry> createRecord(@NonNull Context context, @NonNull Cursor cursor) {
			// The record helper receives a PregnancyWeek built from the due date, along with the
			// context and the cursor it reads rows from.
			return new TestsScreeningMergedCursorHelper(context, cursor,
					new PregnancyWeek(dueDate));
		}
	}
}
