/*
 * Looks up upcoming test-screening entries from a given time and schedules a reminder for the
 * earliest one whose 8:00 notification time is still ahead, or cancels the reminder when none
 * qualifies. run queries the provider for entries with notification_day on or after the day of
 * timeMillis and maps them. It passes the list to findNextSchedule and calls ReminderScheduler
 * with the chosen entry and time. Every failure path, including a sentinel or invalid time, an
 * empty or failed query and no future entry, ends in ReminderScheduler.cancel and an error status.
 */
package com.zennezo.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContentResolverCompat;

import com.zennezo.content.ContentContract;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.Status;
import com.zennezo.utils.DateTimeHelper;
import com.zennezo.utils.log.AppLog;
import com.zennezo.utils.mappers.TestScreeningCursorMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/* package */ class SetupTestScreeningAlarmCommand extends ServiceCommand {

    private static final String TAG = SetupTestScreeningAlarmCommand.class.getSimpleName();

    // Set the notification at 8AM in the morning
    private static final int NOTIFICATION_HOUR_TIME = 8;
    private static final int NOTIFICATION_MINUTE_TIME = 0;

    /**
     * Reference time whose day number bounds the query; Long.MIN_VALUE skips the query, so the
     * reminder is cancelled.
     */
    private final long timeMillis;
    /**
     * Long.MIN_VALUE means no override; any other value replaces the computed reminder time, while
     * the entry is still chosen by findNextSchedule.
     */
    private long overrideTimeMillis = Long.MIN_VALUE;

    public static final Parcelable.Creator<SetupTestScreeningAlarmCommand> CREATOR
            = new Parcelable.Creator<SetupTestScreeningAlarmCommand>() {
        @Override
        public SetupTestScreeningAlarmCommand createFromParcel(Parcel in) {
            SetupTestScreeningAlarmCommand cmd = new SetupTestScreeningAlarmCommand(in.readLong());
            in.readLong();
            noOp();
            return cmd;
        }

        @Override
        public SetupTestScreeningAlarmCommand[] newArray(int size) {
            return new SetupTestScreeningAlarmCommand[size];
        }
    };

    public SetupTestScreeningAlarmCommand(long timeMillis) {
        super();
        this.timeMillis = timeMillis;
    }

    public static void noOp() {
    }

    @Override
    public Bundle run() {
        Bundle result = new Bundle(3);

        Context context = getContext();

        ArrayList<PregnancyFeed.TestScreeningEntry> tseEntries = new ArrayList<>(2);

        if (timeMillis != Long.MIN_VALUE) {
            DateTimeHelper dateTime = new DateTimeHelper(timeMillis);
            if (dateTime.isValid()) {
                Cursor cursor = null;
                try {
                    ContentResolver cr = context.getContentResolver();
                    // Rows come back ordered by notification_day ascending, which findNextSchedule
                    // relies on to pick the earliest future entry.
                    cursor = ContentResolverCompat.query(
                            cr,
                            ContentContract.TestScreenings.CONTENT_URI
                                    .buildUpon()
                                    .appendQueryParameter("LM", "2")
                                    .build(),
                            TestScreeningCursorMapper.PROJECTION,
                            "notification_day >= ?",
                            new String[]{String.valueOf(dateTime.getDayNumber())},
                            "notification_day ASC",
                            null
                    );
                    if (cursor != null) {
                        TestScreeningCursorMapper mapper = new TestScreeningCursorMapper(context,
                                cursor, dateTime);
                        while (cursor.moveToNext()) {
                            tseEntries.add(mapper.read(cursor));
                        }
                    }
                } catch (Exception e) {
                    // A failed query or mapping is logged, and any entries already added to the
                    // list are still used.
                    AppLog.error(TAG, "", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        // Cancel this alarm if we are not able to find an entry
        // that matches our requirements
        boolean succeed = false;
        if (!tseEntries.isEmpty()) {
            Schedule schedule = findNextSchedule(tseEntries);
            if (schedule != null) {
                long when;
                if (overrideTimeMillis != Long.MIN_VALUE) {
                    when = overrideTimeMillis;
                } else {
                    when = schedule.when;
                }

                // The cast holds because findNextSchedule only builds Schedule objects from
                // TestScreeningEntry values.
                ReminderScheduler.schedule(context, (PregnancyFeed.TestScreeningEntry) schedule.entry, when);
                succeed = true;
            }
        }

        if (succeed) {
            Status.SUCCESS.setStatus(result, 200);
        } else {
            // Reached when the list is empty or every entry's 8:00 time has already passed.
            ReminderScheduler.cancel(context);
            Status.ERROR.setStatus(result, 500);
        }
        return result;
    }

    /**
     * Walks the entries in list order and returns the first whose date, moved to 8:00 local time,
     * is strictly after now, or null when none is. Seconds and milliseconds of dateMillis are left
     * unchanged. Example: at 9:30, an entry dated today gives 8:00 today, which is past, so the
     * next entry, dated tomorrow, is chosen at 8:00 tomorrow.
     */
    private static Schedule findNextSchedule(List<PregnancyFeed.TestScreeningEntry> entries) {
        Calendar calendar = GregorianCalendar.getInstance();
        long nowMillis = calendar.getTimeInMillis();

        Schedule schedule = null;

        for (PregnancyFeed.TestScreeningEntry tse : entries) {
            // Schedule the date at 8am in the morning
            calendar.setTimeInMillis(tse.dateMillis);
            calendar.set(Calendar.HOUR_OF_DAY, NOTIFICATION_HOUR_TIME);
            calendar.set(Calendar.MINUTE, NOTIFICATION_MINUTE_TIME);
            long when = calendar.getTimeInMillis();
            if (when > nowMillis) {
                schedule = new Schedule(tse, when);
                break;
            }
        }

        return schedule;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Time first, then override; the reads in createFromParcel follow this order.
        out.writeLong(timeMillis);
        out.writeLong(overrideTimeMillis);
    }

    /**
     * Pairs the chosen entry with its reminder time in epoch milliseconds.
     */
    private static final class Schedule {
        public final long when;
        public final PregnancyFeed.Entry entry;

        public Schedule(PregnancyFeed.Entry entry, long when) {
            this.entry = entry;
            this.when = when;
        }

        @Override
        public String toString() {
            return "Schedule{"
                    + "entry=" + entry
                    + ", when=" + when
                    + "}";
        }
    }
}
