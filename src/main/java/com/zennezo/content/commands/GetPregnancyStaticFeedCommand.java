/*
 * Builds a PregnancyFeed of daily-tip entries from the bundled pregnancy-feed plist, dating each
 * entry relative to a start time. Each startElement creates an entry, setElementValue fills its
 * fields, and endElement stamps its time and adds it to the feed. populateResult calls complete()
 * and attaches the feed only when it has entries. The command is parcelled as its start time
 * alone.
 */
package com.zennezo.content.commands;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.content.model.FeedItemType;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyFeed$Entry;
import com.zennezo.net.Status;
import com.zennezo.utils.CalendarHelper;
import com.qualalia.view.R;

import java.util.Calendar;

public class GetPregnancyStaticFeedCommand extends SimplePlistParserCommand implements PlistParserListener {

    public static final String TAG = GetPregnancyStaticFeedCommand.class.getSimpleName();
    private static final String RESULT_EXTRA_KEY = TAG + ".EXTRA_RESULT";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public GetPregnancyStaticFeedCommand createFromParcel(Parcel in) {
            // Reads the single long that writeToParcel writes, so the rebuilt command uses the
            // same start time.
            return new GetPregnancyStaticFeedCommand(in.readLong());
        }

        public GetPregnancyStaticFeedCommand[] newArray(int size) {
            return new GetPregnancyStaticFeedCommand[size];
        }
    };

    public static PregnancyFeed getFeed(Bundle resultData) {
        return resultData.getParcelable(RESULT_EXTRA_KEY);
    }

    private final PregnancyFeed feed = new PregnancyFeed();

    private final long startMillis;
    /**
     * Holds the base time and a reusable Calendar, shared by every endElement call.
     */
    private final CalendarHelper calendarHelper;

    private PregnancyFeed$Entry currentEntry;

    public GetPregnancyStaticFeedCommand(long startMillis) {
        super("plists/pregnancy-feed.plist");
        this.startMillis = startMillis;
        this.calendarHelper = new CalendarHelper(startMillis);
    }

    @Override
    public final void populateResult(Bundle resultData) {
        if(feed == null || feed.getEntries().isEmpty()) {
            Status.setMessage(resultData, context.getString(R.string.msg_server_failed));
            Status.ERROR.setStatus(resultData, 500);
        } else {
            this.feed.complete();
            // On the error path nothing is attached, so getFeed returns null for that Bundle.
            resultData.putParcelable(RESULT_EXTRA_KEY, feed);
            Status.SUCCESS.setStatus(resultData, 200);
        }
    }

    //--------------------------------------------------------------------------
    //  PlistParserListener
    //--------------------------------------------------------------------------

    @Override
    public final void endElement(String key) {
        if(this.currentEntry != null) {
            // entry time is the start date moved forward by the entry's actual day
            this.calendarHelper.calendar.setTimeInMillis(this.calendarHelper.baseMillis);
            this.calendarHelper.calendar.add(Calendar.DAY_OF_YEAR, this.currentEntry.actualDay);
            this.currentEntry.timeMillis = this.calendarHelper.calendar.getTimeInMillis();
            this.feed.addEntry(this.currentEntry);
        }
    }

    @Override
    public final void startElement(String key) {
        // Any element start, whatever its key, begins a new DAILY_TIP entry and replaces the
        // previous one.
        this.currentEntry = new PregnancyFeed$Entry(FeedItemType.DAILY_TIP);
    }

    @Override
    public final void setElementValue(String key, String value) {
        if(this.currentEntry != null) {
            if(key.equals("Title")) {
                this.currentEntry.title = value;
            } else if(key.equals("Description")) {
                this.currentEntry.description = value;
            } else if(key.equals("ActualDay")) {
                // Integer.parseInt throws NumberFormatException for non-numeric ActualDay, Day or
                // Week values.
                this.currentEntry.actualDay = Integer.parseInt(value);
            } else if(key.equals("Day")) {
                this.currentEntry.day = Integer.parseInt(value);
            } else if(key.equals("Week")) {
                this.currentEntry.week = Integer.parseInt(value);
            }
        }
    }

    /**
     * This feed format has no nested lists, so list callbacks are ignored.
     */
    @Override
    public final void startList(String key) {

    }

    @Override
    public final void endList(String key) {

    }

    //--------------------------------------------------------------------------
    //  Parcelable
    //--------------------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.startMillis);
    }

    @Override
    protected final PlistParserListener getParserListener() {
        return this;
    }
}
