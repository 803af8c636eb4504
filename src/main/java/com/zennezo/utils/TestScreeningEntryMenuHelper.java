/*
 * Drives an "add to calendar" options-menu item for a test screening article. onArticle takes a
 * path from the article link and setUserDueDate records the due date; once both are set and
 * calendar integration is supported, updateLoader starts a TestsScreeningLoader with them. The
 * first loaded entry makes onCreateOptionMenu add the item, and selecting it opens a calendar
 * intent for the screening date. Any change to the article or due date clears screeningEntry and
 * asks the host through Callback to rebuild the menu.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.loaders.TestsScreeningLoader;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.LoaderUtils;
import com.qualalia.view.R;

import java.util.Calendar;
import java.util.List;

public class TestScreeningEntryMenuHelper {

    /**
     * Called whenever the item's visibility may have changed; the host must re-run menu creation
     * so onCreateOptionMenu can add or remove it.
     */
    public interface Callback {

        void onInvalidateOptionsMenu();
    }

    /**
     * Bundle key for the article path, prefixed with the class name so it stays distinct from the
     * due-date extra in the same Bundle.
     */
    private static final String URL_PART_KEY = TestScreeningEntryMenuHelper.class.getName() + ".URL_PART";

    private final LoaderManager loaderManager;
    private final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>>() {
                @NonNull
                @Override
                public Loader<LoaderResponse<List<PregnancyFeed.Entry>>> onCreateLoader(int id, Bundle args) {
                    // Only loaderId is served; args always carry the due date and path put there
                    // by updateLoader.
                    return (id == loaderId) ? TestsScreeningLoader.getInstance(
                            context,
                            args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE),
                            args.getString(URL_PART_KEY)) : null;
                }

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader,
                                           LoaderResponse<List<PregnancyFeed.Entry>> data) {
                    // Results for other loader ids are ignored; a null or empty list is handled in
                    // onEntriesLoaded.
                    if (loader.getId() == loaderId) {
                        TestScreeningEntryMenuHelper.this.onEntriesLoaded(data.getData());
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader) {
                    // Nothing
                }
            };

    private final Context context;
    private final int loaderId;
    private final String pathPart;

    private Callback callback;
    private String articlePath;
    private PregnancyFeed.TestScreeningEntry screeningEntry;
    /**
     * Long.MIN_VALUE means no due date yet; updateLoader and onOptionsItemSelected both check for
     * it.
     */
    private long userDueDate = Long.MIN_VALUE;
    /**
     * Chooses restartLoader over initLoader in updateLoader.
     */
    private boolean loaderStarted;

    /**
     * Adds the entry's actual day to the pregnancy start date and fixes the time at 11:00:00. With
     * actual day 84 the result is 84 days after the start date at 11:00. Returns null unless that
     * moment is strictly after now.
     */
    private static Calendar getScreeningDate(long dueDate, PregnancyFeed.TestScreeningEntry testScreeningEntry) {
        Calendar now = Calendar.getInstance();
        Calendar screeningDay = Calendar.getInstance();
        screeningDay.setTimeInMillis(new PregnancyController(dueDate).getPregnancyStartDate());
        screeningDay.add(Calendar.DAY_OF_YEAR, testScreeningEntry.getActualDay());
        screeningDay.set(Calendar.HOUR_OF_DAY, 11);
        screeningDay.set(Calendar.MINUTE, 0);
        screeningDay.set(Calendar.SECOND, 0);
        return !screeningDay.after(now) ? null : screeningDay;
    }

    public TestScreeningEntryMenuHelper(@NonNull Context context,
                                        @NonNull LoaderManager loaderManager,
                                        int loaderId,
                                        @NonNull Callback callback) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
        this.callback = callback;
        // Read once; getArticlePath strips this prefix from link paths.
        this.pathPart = context.getString(R.string.test_screening_path_part);
    }

    /**
     * For a link whose path is pathPart + "abc/" this returns "abc"; only one trailing slash is
     * removed. A null article, or a path without the prefix, gives null, which makes updateLoader
     * destroy the loader.
     */
    private String getArticlePath(NativeArticle article) {
        if (article == null) {
            return null;
        }
        String path = Uri.parse(article.getLink()).getPath();
        if (!TextUtils.isEmpty(path) && path.startsWith(pathPart)) {
            path = path.substring(pathPart.length());
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            return path;
        }
        return null;
    }

    /**
     * Only the first entry is used, cast to TestScreeningEntry; null or empty results leave the
     * item hidden.
     */
    private void onEntriesLoaded(@Nullable List<PregnancyFeed.Entry> result) {
        this.screeningEntry = ((result == null) || result.isEmpty()) ?
                null : (PregnancyFeed.TestScreeningEntry) result.get(0);
        callback.onInvalidateOptionsMenu();
    }

    /**
     * All three conditions must hold to load; otherwise the loader for loaderId is destroyed.
     */
    private void updateLoader() {
        if (
            // Do we have user due date?
              (userDueDate != Long.MIN_VALUE) &&
            // Do we have article path?
              !TextUtils.isEmpty(articlePath)
            // Does calendar can be used?
         && CalendarIntegrationUtils.supportCalendarIntegration(context)) {
            Bundle args = new Bundle(2);
            args.putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, userDueDate);
            args.putString(URL_PART_KEY, articlePath);
            // initLoader reuses an existing loader and ignores new args, so restartLoader is
            // needed to load with a changed path or due date.
            if (loaderStarted) {
                loaderManager.restartLoader(loaderId, args, loaderCallbacks);
            } else {
                loaderManager.initLoader(loaderId, args, loaderCallbacks);
            }
        } else {
            LoaderUtils.destroyLoader(loaderManager, loaderId);
        }
    }

    /**
     * Clearing the entry and invalidating first hides the item until the new load finishes.
     */
    public void onArticle(@Nullable NativeArticle article) {
        this.articlePath = getArticlePath(article);
        this.screeningEntry = null;
        this.loaderStarted = true;
        this.callback.onInvalidateOptionsMenu();
        updateLoader();
    }

    /**
     * Returns false and removes the item when no entry is loaded; otherwise adds it with a
     * white-tinted icon, always shown as an action.
     */
    public boolean onCreateOptionMenu(Menu menu) {
        if (screeningEntry == null) {
            menu.removeItem(R.id.add_to_calendar);
            return false;
        }
        menu.add(Menu.NONE, R.id.add_to_calendar, Menu.NONE, R.string.action_calendar)
            .setIcon(UIUtils.setTintColorRes(context, android.R.color.white, R.drawable.ic_event_black_24dp))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add_to_calendar) {
            if (screeningEntry != null && userDueDate != Long.MIN_VALUE) {
                TrackingManager2.getInstance(context).trackAddToCalendar();
                // Null when the screening time has passed; it is passed to getCalendarIntent as
                // is.
                Calendar now = getScreeningDate(userDueDate, screeningEntry);
                Intent intent = CalendarIntegrationUtils.getCalendarIntent(context, screeningEntry, now);
                // Starting only when an activity resolves avoids ActivityNotFoundException; the
                // click still counts as handled.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
                return true;
            }
        }
        return false;
    }

    public void setUserDueDate(long userDueDate) {
        // Setting the same value again does nothing, so repeated calls do not reload.
        if (this.userDueDate != userDueDate) {
            this.userDueDate = userDueDate;
            this.screeningEntry = null;
            // Restart is used only if a loader for loaderId already exists.
            this.loaderStarted = loaderManager.getLoader(loaderId) != null;
            this.callback.onInvalidateOptionsMenu();
            updateLoader();
        }
    }
}
