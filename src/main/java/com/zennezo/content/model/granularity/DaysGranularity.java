package com.zennezo.content.model.granularity;

import android.os.Parcel;

import com.zennezo.content.model.Granularity;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.utils.DayCalculator;

public class DaysGranularity implements Granularity {
    /**
     * Not parceled; each unparceled instance gets a new calculator from the constructor.
     */
    private DayCalculator calculator;

    public DaysGranularity() {
        this.calculator = new DayCalculator();
    }

    @Override
    public final synchronized Long getKey(PregnancyFeed.Entry entry) {
        return calculator.truncateToDay(entry.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<DaysGranularity> CREATOR = new Creator<DaysGranularity>() {
        @Override
        public DaysGranularity createFromParcel(Parcel source) {
            return new DaysGranularity();
        }

        @Override
        public DaysGranularity[] newArray(int size) {
            return new DaysGranularity[size];
        }
    };
}
