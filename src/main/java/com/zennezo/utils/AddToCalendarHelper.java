package com.zennezo.utils;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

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
    public final o0.f_2 loaderManager;
    public final DispatchingCallback tracker;
    public final CustomTabWrapper loaderHandler = new CustomTabWrapper(this, 3);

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

    public AddToCalendarHelper(ArticleActivity activity, o0.f_2 loaderManager, DispatchingCallback tracker) {
        this.activity = activity;
        this.loaderManager = loaderManager;
        this.tracker = tracker;

        this.pathPrefix = activity.getString(2132019295);
    }

    public void addEventToCalendar() {
        long startMillis = this.startMillis;
        o0.f_2 loaderManager = this.loaderManager;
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
            CustomTabWrapper loaderCallbacks = this.loaderHandler;
            // restart picks d, otherwise c; both get the same id, args and callbacks.
            if (restart) {
                loaderManager.d(LOADER_ID, args, loaderCallbacks);
            } else {
                loaderManager.c(LOADER_ID, args, loaderCallbacks);
            }
        } else {
            NavigationUtils.destroyLoader(loaderManager, LOADER_ID);
        }
    }
}
