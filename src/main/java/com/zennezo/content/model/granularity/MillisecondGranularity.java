package com.zennezo.content.model.granularity;

import android.os.Parcel;

import com.zennezo.content.model.Granularity;
import com.zennezo.content.model.PregnancyFeed;

/**
 * Every distinct timestamp is its own key, so entries share a key only when their timestamps are
 * equal.
 */
public class MillisecondGranularity implements Granularity {
    @Override
    public final Long getKey(PregnancyFeed.Entry entry) {
        return entry.timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<MillisecondGranularity> CREATOR = new Creator<MillisecondGranularity>() {
        @Override
        public MillisecondGranularity createFromParcel(Parcel source) {
            return new MillisecondGranularity();
        }

        @Override
        public MillisecondGranularity[] newArray(int size) {
            return new MillisecondGranularity[size];
        }
    };
}
