/*
 * Carries a time, a title, a visibility flag and an optional Bundle of extras as a Parcelable, and
 * reset puts every field back to its default so the object can be reused.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CurrentWeekInFeedFragmentDetailsContent implements Parcelable {
    long time;
    String title;
    boolean visible;
    Bundle extras;

    public CurrentWeekInFeedFragmentDetailsContent() {
        super();
    }

    /** Reset inner state. */
    public final void reset() {
        time = 0;
        extras = null;
        title = null;
        visible = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor reads the fields back in this same order, so the two must
        // change together.
        dest.writeLong(time);
        dest.writeString(title);
        // The boolean is stored as 1 or 0, and only 1 reads back as true.
        dest.writeInt(visible ? 1 : 0);
        dest.writeBundle(extras);
    }

    private CurrentWeekInFeedFragmentDetailsContent(Parcel source) {
        super();
        time = source.readLong();
        title = source.readString();
        visible = source.readInt() == 1;
        // The class's own loader is passed so that custom Parcelable values inside extras can be
        // unmarshalled.
        extras = source.readBundle(getClass().getClassLoader());
    }

    public static final Creator<CurrentWeekInFeedFragmentDetailsContent> CREATOR = new Creator<CurrentWeekInFeedFragmentDetailsContent>() {
        @Override
        public CurrentWeekInFeedFragmentDetailsContent createFromParcel(Parcel source) {
            return new CurrentWeekInFeedFragmentDetailsContent(source);
        }

        @Override
        public CurrentWeekInFeedFragmentDetailsContent[] newArray(int size) {
            return new CurrentWeekInFeedFragmentDetailsContent[size];
        }
    };
}
