package com.zennezo.utils;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

import com.zennezo.content.loaders.TestsScreeningLoader;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyFeed.TestScreeningEntry;
import app.ui.bridge.DispatchingCallback;
import app.consent.util.IntentActions;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.NavigationUtils;

/**
 * Builds and inserts a calendar event for an article through loader id 1.
 */
public final class AddToCalendarHelper {
    public static final String URL_PART_KEY = AddToCalendarHelper.class.getName() + ".URL_PART";

    private static final int LOADER_ID = 1;

    public final ArticleActivity activity;
    public final loader2.LoaderManager2 loaderManager;
    public final DispatchingCallback tracker;
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>> loaderHandler = new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>>() {
        // The article's test or screening entry (TestsScreeningLoader by url part, as
        // TestScreeningEntryMenuHelper loads it): an androidx loader, so it runs on the activity's
        // androidx LoaderManager, not on the project's (loader2.LoaderManager2) that the activity hands in.
        @NonNull
        @Override
        public Loader<LoaderResponse<List<PregnancyFeed.Entry>>> onCreateLoader(int id, Bundle args) {
            return TestsScreeningLoader.getInstance(activity,
                    args.getLong(IntentActions.EXTRA_TIME), args.getString(URL_PART_KEY));
        }

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader,
                                   LoaderResponse<List<PregnancyFeed.Entry>> data) {
            // The first entry is the article's event; none (or a failed load) hides the menu item.
            List<PregnancyFeed.Entry> entries = data == null ? null : data.getData();
            eventCallback = (entries == null || entries.isEmpty())
                    ? null : (TestScreeningEntry) entries.get(0);
            activity.supportInvalidateOptionsMenu();
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader) {
            // Nothing: the event stays until the next load replaces it.
        }
    };

    /**
     * Path prefix of the test and screening articles; the rest of an article's path is the url
     * part the loader looks up.
     */
    public final String pathPrefix;

    /**
     * Long.MIN_VALUE marks the start time as unset.
     */
    public long startMillis = Long.MIN_VALUE;
    public String url;
    public boolean restart;

    public TestScreeningEntry eventCallback;

    public AddToCalendarHelper(ArticleActivity activity, loader2.LoaderManager2 loaderManager, DispatchingCallback tracker) {
        this.activity = activity;
        this.loaderManager = loaderManager;
        this.tracker = tracker;

        this.pathPrefix = activity.getString(2132019295);
    }

    public void addEventToCalendar() {
        long startMillis = this.startMillis;
        LoaderManager loaderManager = LoaderManager.getInstance(activity);
        // The loader runs only with a start time, a non-empty url and an exported activity
        // accepting event inserts. Otherwise the loader for this id is destroyed.
        if (startMillis != Long.MIN_VALUE && !TextUtils.isEmpty(url) &&
                CommonUtils.resolveExportedActivity(
                        new Intent(Intent.ACTION_INSERT)
                                .setDataAndType(CalendarContract.Events.CONTENT_URI, "vnd.android.cursor.dir/event"),
                        activity.getPackageManager()) != null) {
            // Sized for exactly the two entries below.
            Bundle args = new Bundle(2);
            args.putLong(IntentActions.EXTRA_TIME, this.startMillis);
            args.putString(URL_PART_KEY, this.url);

            boolean restart = this.restart;
            LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>> loaderCallbacks = this.loaderHandler;
            // restart picks restartLoader, otherwise initLoader; both get the same id, args and callbacks.
            if (restart) {
                loaderManager.restartLoader(LOADER_ID, args, loaderCallbacks);
            } else {
                loaderManager.initLoader(LOADER_ID, args, loaderCallbacks);
            }
        } else {
            NavigationUtils.destroyLoader(loaderManager, LOADER_ID);
        }
    }
}
