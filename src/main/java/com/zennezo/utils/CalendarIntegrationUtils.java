/*
 * Builds intents that open a calendar's insert-event screen, filled in from a pregnancy feed entry
 * or from plain text. Starting such an intent when no activity resolves it throws
 * ActivityNotFoundException, so supportCalendarIntegration is the check to run first.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.zennezo.content.model.PregnancyFeed;
import com.qualalia.view.R;

import java.util.Calendar;

/**
 * Helper class to encapsulate logic for calendar integration
 */
public class CalendarIntegrationUtils {
    public static final int CALENDAR_EVENT_HOUR = 11;

    public static Intent getCalendarIntent(Context context,
                                           PregnancyFeed.Entry feed, Calendar calendar) {
        return getCalendarIntent(context, feed.getTitle(), feed.getDescription(), feed.getLink(), calendar);
    }

    public static boolean supportCalendarIntegration(Context context) {
        if (context == null) {
            return false;
        }

        // Resolving against the package manager gives null when no installed app handles inserting
        // events, and a null context also yields false.
        return new Intent(Intent.ACTION_INSERT).
                setDataAndType(Events.CONTENT_URI, "vnd.android.cursor.dir/event")
                .resolveActivity(context.getPackageManager()) != null;
    }

    public static Intent getCalendarIntent(Context context,
                      String title, String description, String link, Calendar calendar) {
        // The event description comes from a string resource format that receives the description
        // and then the link.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setDataAndType(Events.CONTENT_URI, "vnd.android.cursor.dir/event")
                .putExtra(Events.TITLE, title)
                .putExtra(Events.CALENDAR_COLOR, UIUtils.getColor(context, R.color.color_primary))
                .putExtra(Events.DESCRIPTION,
                        context.getString(R.string.calendar_event_description_fmt, description, link));

        // Without a calendar the intent carries no begin or end time.
        if (calendar != null) {
            // For a begin time of 1,000,000 ms the end extra is 4,600,000 ms.
            long beginTime = calendar.getTimeInMillis();
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
            // The event lasts one hour
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, 3600000L + beginTime);
        }

        return intent;
    }
}
