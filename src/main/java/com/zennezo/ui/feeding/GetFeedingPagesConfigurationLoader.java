/*
 * Loads a paging summary of a child's feeding records: the earliest and latest start date and the
 * record count, with op 4 rows left out. convertData reads the aggregate row into a Configuration.
 * When a date was given, loadInBackground then stamps that date on it and counts the records that
 * start after the end of that day, storing the count as the date's record position. Configuration
 * writes and reads its five fields in one fixed order, so it can be sent through a Parcel and
 * rebuilt.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.ContentProviderUtils;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.WTEFeedingContract;
import com.zennezo.utils.CursorConvertLoader;
import com.zennezo.utils.DateTrimmer;
import com.zennezo.utils.LoaderResponse;

import java.util.Arrays;
import java.util.Calendar;

public class GetFeedingPagesConfigurationLoader extends CursorConvertLoader<GetFeedingPagesConfigurationLoader.Configuration> {

    public static final Uri CONTENT_URI = WTEFeedingContract.FeedingView.CONTENT_URI;

    /**
     * Long.MIN_VALUE means no date, and then the position lookup in loadInBackground is skipped.
     */
    public final long date;

    public GetFeedingPagesConfigurationLoader(@NonNull Context context, long userLocalId, long childLocalId, long date) {
        // An aggregate query with no GROUP BY returns exactly one row, even when no record
        // matches.
        super(context, CONTENT_URI,
                new String[]{"min(date_start)", "max(date_start)", "count(*)"},
                "child_local_id=? AND user_local_id=? AND op!=?",
                new String[]{String.valueOf(childLocalId), String.valueOf(userLocalId), String.valueOf(4)},
                null);
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    @Override
    public Configuration convertData(Cursor data) {
        Configuration configuration = null;
        if (data.moveToFirst()) {
            // Long.MIN_VALUE and 0 are the defaults passed to the optional readers; with no
            // matching records SQL gives NULL for min and max and 0 for count(*).
            long startDate = ContentUtils.getLongOpt(data, 0, Long.MIN_VALUE);
            long endDate = ContentUtils.getLongOpt(data, 1, Long.MIN_VALUE);
            int count = ContentUtils.getIntOpt(data, 2, 0);
            configuration = new Configuration(startDate, endDate, count);
        }
        return configuration;
    }

    @Override
    public LoaderResponse<Configuration> loadInBackground() {
        LoaderResponse<Configuration> response = super.loadInBackground();
        // Skipped when no date was set or when the base load produced no Configuration.
        if (date != Long.MIN_VALUE && response != null && response.getData() != null) {
            Configuration configuration = response.getData();
            configuration.setDate(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            DateTrimmer.toEndDay(calendar);
            long upperBound = calendar.getTimeInMillis();
            String[] selectionArgs = getSelectionArguments();
            // The copy keeps the child, user and op arguments in place and adds one for the extra
            // date_start placeholder. For example, [child, user, 4] becomes [child, user, 4,
            // endOfDay].
            String[] selectionArgs2 = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs2[selectionArgs2.length - 1] = String.valueOf(upperBound);
            // Count records after the end of the given day
            int dateRecordPosition = ContentProviderUtils.getRowsCount(getContext().getContentResolver(),
                    CONTENT_URI, getSelection() + " AND date_start>?",
                    selectionArgs2);
            // The Configuration is changed in place, so the response from the base class already
            // carries the position.
            configuration.setDateRecordPosition(dateRecordPosition);
        }
        return response;
    }

    /**
     * The three start, end and count fields are fixed at construction; loadInBackground fills in
     * date and dateRecordPosition afterwards.
     */
    public static class Configuration implements Parcelable {

        public long date;

        public int dateRecordPosition;

        public final long startDate;
        public final long endDate;

        public final int recordsCount;

        public Configuration(long startDate, long endDate, int recordsCount) {
            this.startDate = startDate;
            this.endDate = endDate;
            this.recordsCount = recordsCount;
        }

        /**
         * Reads in exactly the order writeToParcel writes: startDate, endDate, date, recordsCount,
         * dateRecordPosition.
         */
        public Configuration(Parcel in) {
            startDate = in.readLong();
            endDate = in.readLong();
            date = in.readLong();
            recordsCount = in.readInt();
            dateRecordPosition = in.readInt();
        }

        /**
         * All five fields are compared, including the two mutable ones, so equality and hash
         * change after setDate or setDateRecordPosition.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Configuration that = (Configuration) o;
            return startDate == that.startDate &&
                    endDate == that.endDate &&
                    recordsCount == that.recordsCount &&
                    date == that.date &&
                    dateRecordPosition == that.dateRecordPosition;
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(startDate, endDate, recordsCount, date, dateRecordPosition);
        }

        public static final Creator<Configuration> CREATOR = new Creator<Configuration>() {
            @Override
            public Configuration createFromParcel(Parcel in) {
                return new Configuration(in);
            }

            @Override
            public Configuration[] newArray(int size) {
                return new Configuration[size];
            }
        };

        public long getStartDate() {
            return startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public int getRecordsCount() {
            return recordsCount;
        }

        public int getDateRecordPosition() {
            return dateRecordPosition;
        }

        public long getDate() {
            return date;
        }

        public void setDateRecordPosition(int dateRecordPosition) {
            this.dateRecordPosition = dateRecordPosition;
        }

        public void setDate(long date) {
            this.date = date;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeLong(startDate);
            dest.writeLong(endDate);
            dest.writeLong(date);
            dest.writeInt(recordsCount);
            dest.writeInt(dateRecordPosition);
        }
    }
}
