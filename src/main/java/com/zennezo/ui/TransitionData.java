package com.zennezo.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What PregnancyWeekDetailsActivity shows and how it enters: the screen type (which fragment and
 * which shared element transitions), the toolbar title, the week, the starting progress of the
 * scale transition and the arguments of the fragment.
 */
public final class TransitionData implements Parcelable {
    public int type;
    public String title;
    public int week;
    public float progress;
    public Bundle extras;

    public TransitionData() {
    }

    public TransitionData(Parcel in) {
        type = in.readInt();
        title = in.readString();
        week = in.readInt();
        progress = in.readFloat();
        extras = in.readBundle(TransitionData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeInt(week);
        dest.writeFloat(progress);
        dest.writeBundle(extras);
    }

    public static final Creator<TransitionData> CREATOR = new Creator<TransitionData>() {
        @Override
        public TransitionData createFromParcel(Parcel in) {
            return new TransitionData(in);
        }

        @Override
        public TransitionData[] newArray(int size) {
            return new TransitionData[size];
        }
    };
}
