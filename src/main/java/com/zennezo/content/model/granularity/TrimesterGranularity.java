package com.zennezo.content.model.granularity;

import android.os.Parcel;

import com.zennezo.content.model.Granularity;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.utils.DateTimeHelper;

public class TrimesterGranularity implements Granularity {

    private final long startMillis;

    /**
     * Indexed by the value of DateTimeHelper.getTrimester, from 0 to 3.
     */
    private final long[] trimesterStarts;

    public TrimesterGranularity(long startMillis) {
        this.startMillis = startMillis;
        DateTimeHelper helper = new DateTimeHelper(startMillis);
        this.trimesterStarts = new long[4];
        // Indices 0 and 3 share the week-28 start; for example, a trimester value of 2 maps to the
        // week-14 start.
        trimesterStarts[0] = trimesterStarts[3] = helper.getWeekStart(28);
        trimesterStarts[1] = helper.getWeekStart(0);
        trimesterStarts[2] = helper.getWeekStart(14);
    }

    @Override
    public final Long getKey(PregnancyFeed.Entry entry) {
        // A trimester value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return trimesterStarts[DateTimeHelper.getTrimester(entry.week)];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only startMillis is written; the constructor recomputes the array when the object is
        // restored.
        dest.writeLong(this.startMillis);
    }

    public static final Creator<TrimesterGranularity> CREATOR = new Creator<TrimesterGranularity>() {
        @Override
        public TrimesterGranularity createFromParcel(Parcel source) {
            return new TrimesterGranularity(source.readLong());
        }

        @Override
        public TrimesterGranularity[] newArray(int size) {
            return new TrimesterGranularity[size];
        }
    };
}
